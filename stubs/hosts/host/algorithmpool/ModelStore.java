// Stand-in (test host): the service app's model store. Each algorithm has one model with an
// installed and a published version (a small table, no network); downloads advance on the main
// thread in steps and install the published version when done.
package host.algorithmpool;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.download.IDownloadCallback;
import com.meizu.aiservice.api.download.IDownloader;
import com.meizu.aiservice.api.models.AlgorithmModelInfo;
import com.meizu.aiservice.api.models.IModelManager;
import com.meizu.aiservice.api.models.IModelState;
import com.meizu.aiservice.api.task.AlgorithmToken;
import com.meizu.aiservice.download.CommonDownloaderBundle;
import com.meizu.aiservice.download.RemoteModel;
import com.meizu.aiservice.download.RemoteModelBundle;
import com.meizu.aiservice.model.ModelInstallBundle;
import com.meizu.aiservice.model.ModelUninstallBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps two version tables per algorithm, installed and published, both starting at 1 except
 * "embedding", which is published at 2, so at first only that model reports an update.
 * manager(name) lazily builds one IModelManager binder per algorithm, and its update, install,
 * uninstall, reset and default calls read and write those tables. Each call that takes an
 * IBundleCallback reports through finish, which also sets the token's result and reason.
 * getDownloader returns that algorithm's Downloader. A Downloader advances 25% per step posted to
 * the main thread and sends every status change to its registered callbacks. On the fourth step it
 * either installs the published version or, for the background downloader, copies the url's
 * content into the app's files dir.
 */
class ModelStore {
    static final int STATUS_NONE = 0;
    static final int STATUS_DOWNLOADING = 2;
    static final int STATUS_PAUSED = 3;
    static final int STATUS_FAILED = 4;
    static final int STATUS_SUCCEEDED = 5;
    static final int STATUS_CANCELED = 6;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> installed = new HashMap<>();
    private final Map<String, Integer> published = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, Downloader> downloaders = new HashMap<>();
    private final Map<String, IModelManager.Stub> managers = new HashMap<>();
    private Downloader background;

    ModelStore(Context context) {
        this.context = context;
        for (String name : AlgorithmPoolService.ALGORITHMS.keySet()) {
            installed.put(name, 1);
            published.put(name, 1);
        }
        published.put("embedding", 2);
    }

    boolean isInstalled(String name) {
        return installed.getOrDefault(name, 0) > 0;
    }

    static String modelKey(String name) {
        return name + ".model";
    }

    Downloader downloader(String name) {
        return downloaders.computeIfAbsent(name, n -> new Downloader(n, () -> installed.put(n, published.get(n))));
    }

    /** Downloads a file named by its url into the app's files, under the file name of the start args. */
    Downloader backgroundDownloader() {
        if (background == null) {
            background = new Downloader("background", null);
        }
        return background;
    }

    IModelManager.Stub manager(String name) {
        return managers.computeIfAbsent(name, n -> new IModelManager.Stub() {
            @Override
            public int checkUpdate(boolean online) {
                if (published.get(n) <= installed.get(n)) {
                    return IModelState.CHECK_UPDATE_NO_UPDATE;
                }
                return online ? IModelState.CHECK_UPDATE_REMOTE_UPDATABLE : IModelState.CHECK_UPDATE_LOCAL_UPDATABLE;
            }

            @Override
            public IDownloader getDownloader(Bundle params) {
                return IDownloader.Stub.asInterface(AlgorithmPoolHost.remote(downloader(n).asBinder()));
            }

            @Override
            public void call(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                String action = params == null ? null : params.getString("action");
                if (ModelInstallBundle.ACTION.equals(action)) {
                    install(token, params, callback);
                } else if (ModelUninstallBundle.ACTION.equals(action)) {
                    uninstall(token, params, callback);
                } else {
                    finish(token, false, "unknown action " + action, callback);
                }
            }

            @Override
            public int setDefaultModel(String key) {
                if (!modelKey(n).equals(key) || !isInstalled(n)) {
                    return -1;
                }
                defaults.put(n, key);
                return 0;
            }

            @Override
            public Bundle getUpdate(boolean isForce, boolean flag) {
                ArrayList<RemoteModel> list = new ArrayList<>();
                if (isForce || checkUpdate(true) != IModelState.CHECK_UPDATE_NO_UPDATE) {
                    RemoteModel model = new RemoteModel();
                    model.name = n;
                    model.version_code = published.get(n);
                    model.models = new ArrayList<>(List.of(modelKey(n)));
                    list.add(model);
                }
                return new RemoteModelBundle().setModels(list).getBundle();
            }

            @Override
            public List<AlgorithmModelInfo> getModels() {
                List<AlgorithmModelInfo> list = new ArrayList<>();
                if (isInstalled(n)) {
                    String key = modelKey(n);
                    list.add(new AlgorithmModelInfo(n, key, n, "model of " + n, installed.get(n),
                            key.equals(defaults.getOrDefault(n, key)), 0));
                }
                return list;
            }

            /** Installs the given version of the model, or the published one. */
            @Override
            public void install(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                ModelInstallBundle args = new ModelInstallBundle(params);
                boolean ok = args.getTargetModel().isEmpty() || modelKey(n).equals(args.getTargetModel());
                if (ok) {
                    installed.put(n, args.getVersion() > 0 ? args.getVersion() : published.get(n));
                    if (args.isDefault()) {
                        defaults.put(n, modelKey(n));
                    }
                }
                finish(token, ok, ok ? null : "no model " + args.getTargetModel(), callback);
            }

            @Override
            public void uninstall(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                String target = new ModelUninstallBundle(params).getTargetModel();
                boolean ok = target.equals(modelKey(n)) || target.equals(ModelUninstallBundle.TARGET_MODEL_ALL)
                        || target.equals(ModelUninstallBundle.TARGET_MODEL_DEFAULT);
                if (ok) {
                    installed.put(n, 0);
                    defaults.remove(n);
                }
                finish(token, ok, ok ? null : "no model " + target, callback);
            }

            /** Back to the first version and the default model. */
            @Override
            public void reset(AlgorithmToken token, Bundle params, IBundleCallback callback) throws RemoteException {
                installed.put(n, 1);
                defaults.remove(n);
                finish(token, true, null, callback);
            }
        });
    }

    private static void finish(AlgorithmToken token, boolean ok, String reason, IBundleCallback callback)
            throws RemoteException {
        token.setResult(ok ? AlgorithmToken.RESULT_SUCCEEDED : AlgorithmToken.RESULT_FAILED);
        token.setReason(reason);
        if (callback != null) {
            callback.onCall(token.toBundle());
        }
    }

    /** One download: four steps of 25%, each posted to the main thread. */
    class Downloader extends IDownloader.Stub {
        private final String name;
        private final Runnable onDone;
        private final Map<String, IDownloadCallback> callbacks = new HashMap<>();
        private int status = STATUS_NONE;
        private int progress;
        private Bundle args;
        private final Runnable step = this::step;

        Downloader(String name, Runnable onDone) {
            this.name = name;
            this.onDone = onDone;
        }

        @Override
        public void registerCallback(String key, IDownloadCallback callback) {
            callbacks.put(key, callback);
        }

        @Override
        public void unregisterCallback(String key) {
            callbacks.remove(key);
        }

        @Override
        public void start(Bundle startArgs) {
            if (status == STATUS_DOWNLOADING) {
                return;
            }
            if (startArgs != null) {
                args = startArgs;
            }
            if (status != STATUS_PAUSED) {
                progress = 0;
            }
            update(STATUS_DOWNLOADING);
            handler.post(step);
        }

        @Override
        public void pause(Bundle pauseArgs) {
            if (status == STATUS_DOWNLOADING) {
                handler.removeCallbacks(step);
                update(STATUS_PAUSED);
            }
        }

        @Override
        public void cancel(Bundle cancelArgs) {
            handler.removeCallbacks(step);
            progress = 0;
            update(STATUS_CANCELED);
        }

        @Override
        public int getStatus() {
            return status;
        }

        private void step() {
            progress += 25;
            if (progress < 100) {
                update(STATUS_DOWNLOADING);
                handler.post(step);
                return;
            }
            try {
                if (onDone != null) {
                    onDone.run();
                } else {
                    copy(new CommonDownloaderBundle(args));
                }
                update(STATUS_SUCCEEDED);
            } catch (Exception e) {
                update(STATUS_FAILED);
            }
        }

        private void copy(CommonDownloaderBundle file) throws Exception {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(file.getUrl()));
                 OutputStream out = new FileOutputStream(new File(context.getFilesDir(), file.getFileName()))) {
                in.transferTo(out);
            }
        }

        private void update(int newStatus) {
            status = newStatus;
            for (IDownloadCallback callback : new ArrayList<>(callbacks.values())) {
                try {
                    callback.onUpdate(name, status, progress);
                } catch (RemoteException ignore) {
                }
            }
        }
    }
}
