// Stand-in (test host): the algorithm-pool service of the device's service app. It loads the
// algorithms by name (TextAlgorithms, ImageAlgorithms), keeps properties in a small map, manages
// models (ModelStore) and runs submitted tasks on its main thread.
package host.algorithmpool;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.meizu.aiservice.api.IAlgorithmPool;
import com.meizu.aiservice.api.IAlgorithmState;
import com.meizu.aiservice.api.ability.AlgorithmAbilities;
import com.meizu.aiservice.api.ability.QueryAlgorithmBundle;
import com.meizu.aiservice.api.callback.IBoolCallback;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.download.IDownloader;
import com.meizu.aiservice.api.models.IModelManager;
import com.meizu.aiservice.api.task.AlgorithmTask;
import com.meizu.aiservice.api.task.AlgorithmTaskArgs;
import com.meizu.aiservice.api.task.AlgorithmTaskClient;
import com.meizu.aiservice.api.task.AlgorithmToken;
import com.meizu.aiservice.api.task.IAlgorithmListener;
import com.meizu.aiservice.download.ModelDownloaderBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlgorithmPoolService extends Service {
    /** Algorithm name -> category and abilities. */
    static final Map<String, String[]> ALGORITHMS = new LinkedHashMap<>();

    static {
        ALGORITHMS.put("chat", new String[]{"chat", "chat", "translate", "conclude", "classify"});
        ALGORITHMS.put("chat-vision", new String[]{"chat", "chat", "view"});
        ALGORITHMS.put("chat-smsparse", new String[]{"chat", "smsparse"});
        ALGORITHMS.put("embedding", new String[]{"text", "embedding"});
        ALGORITHMS.put("reranking", new String[]{"text", "reranking"});
        ALGORITHMS.put("chinese_clip", new String[]{"image", "clip"});
        ALGORITHMS.put("image_matting", new String[]{"image", "matting"});
        ALGORITHMS.put("interactive_segment", new String[]{"image", "segment"});
        ALGORITHMS.put("face_restoration", new String[]{"image", "generate"});
        ALGORITHMS.put("noise_reduction", new String[]{"image", "reduceNoise"});
        ALGORITHMS.put("image_extend", new String[]{"image", "extendImage"});
        ALGORITHMS.put("image_inpaint", new String[]{"image", "inpaintImage"});
        ALGORITHMS.put("speech_recognition", new String[]{"voice", "voice"});
    }

    final Map<String, String> properties = new HashMap<>();
    final ModelStore models = new ModelStore(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, Runnable> pendingTasks = new HashMap<>();
    private final Map<String, IBinder> loaded = new HashMap<>();
    private long nextTaskId = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        properties.put("cta", "false");
        properties.put("wlan_auto_upgrade", "true");
        properties.put("plugins", String.join(",", ALGORITHMS.keySet()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (AlgorithmPoolHost.ACTION_BGDOWNLOAD.equals(intent.getAction())) {
            return AlgorithmPoolHost.remote(models.backgroundDownloader().asBinder());
        }
        return AlgorithmPoolHost.remote(pool);
    }

    private IBinder load(String name) {
        if (!ALGORITHMS.containsKey(name) || !models.isInstalled(name)) {
            return null;
        }
        IBinder binder = loaded.get(name);
        if (binder == null) {
            binder = name.startsWith("chat") || name.equals("embedding") || name.equals("reranking")
                    || name.equals("speech_recognition")
                    ? TextAlgorithms.create(name, this) : ImageAlgorithms.create(name, this);
            loaded.put(name, binder);
        }
        return AlgorithmPoolHost.remote(binder);
    }

    private final IAlgorithmPool.Stub pool = new IAlgorithmPool.Stub() {
        @Override
        public int checkResources(String name) {
            if (!ALGORITHMS.containsKey(name)) {
                return IAlgorithmState.CHECK_RESOURCES_NO_ALGORITHM;
            }
            if (models.downloader(name).getStatus() == ModelStore.STATUS_DOWNLOADING) {
                return IAlgorithmState.CHECK_RESOURCES_DOWNLOADING;
            }
            return models.isInstalled(name) ? IAlgorithmState.CHECK_RESOURCES_OK : IAlgorithmState.CHECK_RESOURCES_NEED_UPDATE;
        }

        @Override
        public IDownloader getDownloader(Bundle config) {
            return IDownloader.Stub.asInterface(AlgorithmPoolHost.remote(
                    models.downloader(new ModelDownloaderBundle(config).getModelName()).asBinder()));
        }

        @Override
        public IModelManager getModelManager(String algorithmPkg) {
            if (!ALGORITHMS.containsKey(algorithmPkg)) {
                return null;
            }
            return IModelManager.Stub.asInterface(AlgorithmPoolHost.remote(models.manager(algorithmPkg)));
        }

        @Override
        public String getProperties(String property) {
            return properties.get(property);
        }

        @Override
        public boolean setProperties(String property, String value) {
            properties.put(property, value);
            return true;
        }

        @Override
        public String getAlgorithmProperties(String algorithmPkg, String property) {
            String[] entry = ALGORITHMS.get(algorithmPkg);
            if (entry == null) {
                return null;
            }
            String value = properties.get(algorithmPkg + "/" + property);
            if (value != null) {
                return value;
            }
            switch (property) {
                case "token.limit":
                    return String.valueOf(TextAlgorithms.MAX_TOKENS);
                case "device_supported":
                    return "true";
                case "algorithm.is_busy":
                    return "false";
                case "abilities":
                    return String.join(",", Arrays.copyOfRange(entry, 1, entry.length));
                default:
                    return null;
            }
        }

        @Override
        public boolean setAlgorithmProperties(String algorithmPkg, String property, String value) {
            if (!ALGORITHMS.containsKey(algorithmPkg)) {
                return false;
            }
            properties.put(algorithmPkg + "/" + property, value);
            return true;
        }

        /** The user's answer stands in as "agree": it is stored and reported. */
        @Override
        public void showCTADialog(IBoolCallback callback) throws RemoteException {
            properties.put("cta", "true");
            if (callback != null) {
                callback.onCall(true);
            }
        }

        @Override
        public boolean isDeviceSupported(String name) {
            return ALGORITHMS.containsKey(name);
        }

        @Override
        public List<AlgorithmAbilities> queryAlgorithm(Bundle condition) {
            QueryAlgorithmBundle query = new QueryAlgorithmBundle(condition == null ? new Bundle() : condition);
            List<String> wanted = query.getAbilities() == null ? null : Arrays.asList(query.getAbilities());
            List<AlgorithmAbilities> result = new ArrayList<>();
            for (Map.Entry<String, String[]> e : ALGORITHMS.entrySet()) {
                String[] abilities = Arrays.copyOfRange(e.getValue(), 1, e.getValue().length);
                if (query.getCategory() != null && !query.getCategory().equals(e.getValue()[0])) {
                    continue;
                }
                if (wanted != null && Arrays.stream(abilities).noneMatch(wanted::contains)) {
                    continue;
                }
                result.add(new AlgorithmAbilities(e.getKey(), e.getValue()[0], abilities));
            }
            if (QueryAlgorithmBundle.SORT_BY_NAME.equals(query.getSortBy())) {
                result.sort((a, b) -> a.getAlgorithm().compareTo(b.getAlgorithm()));
            }
            return result;
        }

        @Override
        public boolean onBinderCall(String clientPkgName, int uid, int pid) {
            return true;
        }

        @Override
        public IBinder loadAlgorithm(String algorithmPkg) {
            return load(algorithmPkg);
        }

        @Override
        public IBinder loadAlgorithmWith(String algorithmPkg, Bundle extras) {
            return load(algorithmPkg);
        }

        @Override
        public void releaseAlgorithm(String algorithmPkg, Bundle extras) {
            loaded.remove(algorithmPkg);
        }

        /** Reports through the callback whether the named algorithm can run. */
        @Override
        public int callAlgorithm(AlgorithmToken token, String algorithmPkg, Bundle param, IBundleCallback callback)
                throws RemoteException {
            boolean ok = load(algorithmPkg) != null;
            token.setResult(ok ? AlgorithmToken.RESULT_SUCCEEDED : AlgorithmToken.RESULT_FAILED);
            if (!ok) {
                token.setReasonCode(AlgorithmToken.REASON_CODE_LOAD_ALGORITHM_FAIL);
                token.setReason("no algorithm " + algorithmPkg);
            }
            if (callback != null) {
                callback.onCall(token.toBundle());
            }
            return ok ? 0 : -1;
        }

        @Override
        public AlgorithmToken createTask(String pluginName) {
            return new AlgorithmToken();
        }

        /** Queues the task on the main thread; it runs when that thread is next idle. */
        @Override
        public long submitTask(AlgorithmToken token, String algorithm, Bundle taskParam, AlgorithmTaskClient client)
                throws RemoteException {
            if (load(algorithm) == null) {
                return AlgorithmTask.SUBMIT_NO_ALGORITHM;
            }
            long id = nextTaskId++;
            IAlgorithmListener listener = client.algorithmListener();
            Runnable run = () -> runTask(id, algorithm, taskParam.getString("action"), client, listener);
            pendingTasks.put(id, run);
            handler.post(run);
            listener.onUpdate(id, AlgorithmTask.TASK_STATUS_WAITING, 0);
            return id;
        }

        @Override
        public boolean cancelTask(String pluginName, long taskId) throws RemoteException {
            Runnable run = pendingTasks.remove(taskId);
            if (run == null) {
                return false;
            }
            handler.removeCallbacks(run);
            return true;
        }
    };

    private void runTask(long id, String algorithm, String action, AlgorithmTaskClient client, IAlgorithmListener listener) {
        pendingTasks.remove(id);
        try {
            listener.onUpdate(id, AlgorithmTask.TASK_STATUS_RUNNING, 0);
            Bundle result = ImageAlgorithms.runAction(this, action, client.bundle());
            IBundleCallback callback = client.bundleCallback(AlgorithmTaskArgs.defaultBundle());
            if (callback != null) {
                callback.onCall(result);
            }
            listener.onUpdate(id, AlgorithmTask.TASK_STATUS_SUCCEEDED, 100);
        } catch (Exception e) {
            try {
                listener.onFailed(id, -1, algorithm + ": " + e.getMessage());
            } catch (RemoteException ignore) {
            }
        }
    }
}
