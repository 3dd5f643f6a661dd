// Stand-in (test host): the service app's text and voice algorithms, computed plainly from their
// input: embedding (768-dim hashed word counts, normalised), reranking (cosine of those vectors),
// chat (a generator that streams a reply derived from the prompt) and speech recognition
// (a description of the voiced parts of 16-bit PCM).
package host.algorithmpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.meizu.aiservice.algorithm.chat.ChatArgsBundle;
import com.meizu.aiservice.algorithm.chat.ChatCallback;
import com.meizu.aiservice.algorithm.chat.IChat;
import com.meizu.aiservice.algorithm.chat.IChatSession;
import com.meizu.aiservice.algorithm.chat.LlmChatMessage;
import com.meizu.aiservice.algorithm.chat.LlmRuntimeArgsBundle;
import com.meizu.aiservice.algorithm.embedding.IEmbedding;
import com.meizu.aiservice.algorithm.reranking.IReranking;
import com.meizu.aiservice.algorithm.voice.ISpeechRecognition;
import com.meizu.aiservice.algorithm.voice.asr.SpeechRecognitionCallback;
import com.meizu.aiservice.api.bean.FloatArrayMap;
import com.meizu.aiservice.api.bean.FloatMatrix;
import com.meizu.aiservice.api.bean.IntMatrix;
import com.meizu.aiservice.api.callback.IBundleCallback;
import com.meizu.aiservice.api.callback.SafeBundleCallback;
import com.meizu.aiservice.api.task.AlgorithmToken;
import com.meizu.aiservice.args.MultiImageBundle;
import com.meizu.aiservice.args.SingleFileBundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the binder for an algorithm by name; any name other than embedding, reranking and
 * speech_recognition gives a Chat that keeps the name to choose its reply. Embedding, reranking
 * and chat share the static pieces, tokens and embed helpers, so a token count is the number of
 * WORD matches and a rerank score is the dot product of two embeddings. Chat.stream splits a reply
 * into PIECE matches and sends each as a next event through the callback, up to the max_new_tokens
 * limit, then one done event with the counts; if building the reply throws, it sends an exception
 * bundle instead and returns -1. A Session runs the same stream over its history, then appends an
 * AI message built from its ChatCallback's getOutput, which is the message generateWithPrompt
 * returns. Speech recognition puts its result text in a SharedMemory region inside the one bundle
 * it passes to the callback.
 */
class TextAlgorithms {
    static final int DIMENSIONS = 768;
    static final int MAX_TOKENS = 512;
    static final Pattern WORD = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}]+");
    private static final Pattern PIECE = Pattern.compile("\\p{IsHan}\\s*|[^\\s\\p{IsHan}]+\\s*");
    private static final Pattern NUMBER = Pattern.compile("\\d{4,}");

    static IBinder create(String name, Context context) {
        switch (name) {
            case "embedding":
                return new Embedding();
            case "reranking":
                return new Reranking();
            case "speech_recognition":
                return new SpeechRecognition();
            default:
                return new Chat(name, context);
        }
    }

    static List<String> pieces(Pattern pattern, String text) {
        List<String> list = new ArrayList<>();
        Matcher m = pattern.matcher(text == null ? "" : text);
        while (m.find()) {
            list.add(m.group());
        }
        return list;
    }

    static int tokens(String text) {
        return pieces(WORD, text).size();
    }

    /** Counts of the lower-cased words hashed into 768 buckets, scaled to length 1. */
    static float[] embed(String text) {
        float[] v = new float[DIMENSIONS];
        for (String word : pieces(WORD, text)) {
            v[Math.floorMod(word.toLowerCase(Locale.ROOT).hashCode(), DIMENSIONS)] += 1;
        }
        double norm = 0;
        for (float x : v) {
            norm += x * x;
        }
        if (norm > 0) {
            for (int i = 0; i < v.length; i++) {
                v[i] /= (float) Math.sqrt(norm);
            }
        }
        return v;
    }

    static float dot(float[] a, float[] b) {
        float sum = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    static class Embedding extends IEmbedding.Stub {
        @Override
        public float[] embed(String prompt) {
            return TextAlgorithms.embed(prompt);
        }

        @Override
        public FloatMatrix embedAll(List<String> prompts) {
            float[][] rows = new float[prompts.size()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = TextAlgorithms.embed(prompts.get(i));
            }
            return new FloatMatrix(rows);
        }

        @Override
        public int getMaxTokenLimit() {
            return MAX_TOKENS;
        }

        @Override
        public int calculateTokenLength(String prompt) {
            return tokens(prompt);
        }

        /** One row per prompt: index, token length, 1 when past the limit. */
        @Override
        public IntMatrix calculateTokenLengthLimit(List<String> prompts) {
            int[][] rows = new int[prompts.size()][];
            for (int i = 0; i < rows.length; i++) {
                int length = tokens(prompts.get(i));
                rows[i] = new int[]{i, length, length > MAX_TOKENS ? 1 : 0};
            }
            return new IntMatrix(rows);
        }

        @Override
        public boolean cancel(long id) {
            return false;
        }
    }

    static class Reranking extends IReranking.Stub {
        @Override
        public int getMaxTokenLimit() {
            return MAX_TOKENS;
        }

        @Override
        public IntMatrix calculateTokenLengthLimit(String query, List<String> texts) {
            int[][] rows = new int[texts.size()][];
            for (int i = 0; i < rows.length; i++) {
                int length = tokens(query) + tokens(texts.get(i));
                rows[i] = new int[]{i, length, length > MAX_TOKENS ? 1 : 0};
            }
            return new IntMatrix(rows);
        }

        @Override
        public float[] reranking(String query, List<String> texts, int maxResults, float minScore) {
            float[] q = TextAlgorithms.embed(query);
            float[] scores = new float[texts.size()];
            for (int i = 0; i < scores.length; i++) {
                scores[i] = dot(q, TextAlgorithms.embed(texts.get(i)));
            }
            return scores;
        }
    }

    /**
     * The reply to the last message: "chat" repeats it, "chat-smsparse" lists the numbers in it as
     * JSON, "chat-vision" gives the size of each image that the messages name.
     */
    static class Chat extends IChat.Stub {
        private final String name;
        private final Context context;
        private final Map<String, IChatSession> sessions = new HashMap<>();

        Chat(String name, Context context) {
            this.name = name;
            this.context = context;
        }

        String reply(List<LlmChatMessage> messages, Bundle configs) throws Exception {
            String last = messages.isEmpty() ? "" : messages.get(messages.size() - 1).getContent();
            if (name.equals("chat-smsparse")) {
                return "{\"numbers\": [" + String.join(", ", pieces(NUMBER, last)) + "]}";
            }
            StringBuilder reply = new StringBuilder();
            if (name.equals("chat-vision") && configs != null && configs.getBundle(ChatArgsBundle.KEY_EMBEDDING) != null) {
                MultiImageBundle images = new MultiImageBundle(configs.getBundle(ChatArgsBundle.KEY_EMBEDDING));
                for (LlmChatMessage message : messages) {
                    for (String key : message.getImages() == null ? List.<String>of() : message.getImages()) {
                        Bitmap bitmap = ImageAlgorithms.read(images.get(key).getBundle(), context);
                        reply.append("Image ").append(bitmap.getWidth()).append("x").append(bitmap.getHeight()).append(". ");
                    }
                }
            }
            return reply.append("You said: ").append(last).toString();
        }

        /** Streams the reply piece by piece, stopping at max_new_tokens of the runtime args. */
        int stream(AlgorithmToken token, List<LlmChatMessage> messages, Bundle configs, IBundleCallback callback)
                throws RemoteException {
            String reply;
            try {
                reply = reply(messages, configs);
            } catch (Exception e) {
                Bundle error = new Bundle();
                error.putSerializable(SafeBundleCallback.KEY_EXCEPTION, e);
                callback.onCall(error);
                token.setResult(AlgorithmToken.RESULT_FAILED);
                token.setReason(e.getMessage());
                return -1;
            }
            Bundle runtime = configs == null ? null : configs.getBundle(ChatArgsBundle.KEY_RUNTIME_ARGS);
            int limit = runtime == null ? MAX_TOKENS : new LlmRuntimeArgsBundle(runtime).getMaxNewTokens(MAX_TOKENS);
            int prompt = 0;
            for (LlmChatMessage message : messages) {
                prompt += tokens(message.getContent());
            }
            List<String> pieces = pieces(PIECE, reply);
            int sent = Math.min(limit, pieces.size());
            for (int i = 0; i < sent; i++) {
                Bundle next = new Bundle();
                next.putString(ChatCallback.KEY_EVENT, ChatCallback.EVENT_NEXT);
                next.putString(ChatCallback.KEY_TOKEN, pieces.get(i));
                callback.onCall(next);
            }
            Bundle done = new Bundle();
            done.putString(ChatCallback.KEY_EVENT, ChatCallback.EVENT_DONE);
            done.putInt(ChatCallback.KEY_RESULT, sent < pieces.size() ? ChatCallback.RESULT_LENGTH : 0);
            done.putInt(ChatCallback.KEY_PROMPT_TOKENS, prompt);
            done.putInt(ChatCallback.KEY_GENERATE_TOKENS, sent);
            callback.onCall(done);
            token.setResult(AlgorithmToken.RESULT_SUCCEEDED);
            return 0;
        }

        @Override
        public boolean cancel(long taskId) {
            return false;
        }

        @Override
        public AlgorithmToken preload(Bundle configs) {
            AlgorithmToken token = new AlgorithmToken();
            token.setResult(AlgorithmToken.RESULT_SUCCEEDED);
            return token;
        }

        @Override
        public void preloadAsync(Bundle configs, IBundleCallback callback) throws RemoteException {
            callback.onCall(preload(configs).toBundle());
        }

        @Override
        public IChatSession openSession(String id, IBundleCallback callback) {
            IChatSession session = IChatSession.Stub.asInterface(AlgorithmPoolHost.remote(new Session(this, callback)));
            sessions.put(id, session);
            return session;
        }

        @Override
        public boolean closeSession(String id) {
            return sessions.remove(id) != null;
        }

        @Override
        public List<String> getSessions() {
            return new ArrayList<>(sessions.keySet());
        }

        @Override
        public int clearSessions() {
            int count = sessions.size();
            sessions.clear();
            return count;
        }

        /** The embedding of each text value of the configs, by its key. */
        @Override
        public FloatArrayMap embedding(AlgorithmToken token, Bundle configs) {
            Map<String, float[]> map = new HashMap<>();
            for (String key : configs.keySet()) {
                if (configs.get(key) instanceof String) {
                    map.put(key, TextAlgorithms.embed(configs.getString(key)));
                }
            }
            token.setResult(AlgorithmToken.RESULT_SUCCEEDED);
            return new FloatArrayMap(map);
        }

        @Override
        public int getMaxTokenLimit() {
            return MAX_TOKENS;
        }

        @Override
        public int calculateTokenLength(List<LlmChatMessage> messages) {
            int length = 0;
            for (LlmChatMessage message : messages) {
                length += tokens(message.getContent());
            }
            return length;
        }

        @Override
        public int generate(AlgorithmToken token, String prompt, Bundle configs, IBundleCallback callback)
                throws RemoteException {
            return stream(token, List.of(LlmChatMessage.userMessage(prompt)), configs, callback);
        }

        @Override
        public int generateIn(AlgorithmToken token, List<LlmChatMessage> messages, Bundle configs,
                              IBundleCallback callback) throws RemoteException {
            return stream(token, messages, configs, callback);
        }
    }

    /** A chat session: a history that generation answers, and remembered embeddings. */
    static class Session extends IChatSession.Stub {
        private final Chat chat;
        private final IBundleCallback callback;
        private final List<LlmChatMessage> history = new ArrayList<>();
        private final Map<String, float[]> embedded = new HashMap<>();

        Session(Chat chat, IBundleCallback callback) {
            this.chat = chat;
            this.callback = callback;
        }

        @Override
        public int calculateHistoryTokenLength() {
            return chat.calculateTokenLength(history);
        }

        @Override
        public boolean cancel(long id) {
            return false;
        }

        @Override
        public int clearHistory() {
            int count = history.size();
            history.clear();
            return count;
        }

        @Override
        public float[] embedded(String text) {
            return embedded.computeIfAbsent(text, TextAlgorithms::embed);
        }

        @Override
        public FloatMatrix embeddedList(List<String> texts) {
            float[][] rows = new float[texts.size()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = embedded(texts.get(i));
            }
            return new FloatMatrix(rows);
        }

        /** Remembers the embedding of every message of the history. */
        @Override
        public int embedding(AlgorithmToken token, Bundle env) {
            for (LlmChatMessage message : history) {
                embedded(message.getContent());
            }
            token.setResult(AlgorithmToken.RESULT_SUCCEEDED);
            return history.size();
        }

        @Override
        public int generateInHistory(AlgorithmToken token, Bundle env) throws RemoteException {
            ChatCallback collect = new ChatCallback() {
                @Override
                public void onNext(String piece) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            };
            int result = chat.stream(token, history, env, new IBundleCallback.Stub() {
                @Override
                public void onCall(Bundle args) throws RemoteException {
                    collect.onCall(args);
                    if (callback != null) {
                        callback.onCall(args);
                    }
                }
            });
            history.add(LlmChatMessage.aiMessage(collect.getOutput()));
            return result;
        }

        @Override
        public LlmChatMessage generateWithPrompt(AlgorithmToken token, String prompt, Bundle env) throws RemoteException {
            history.add(LlmChatMessage.userMessage(prompt));
            generateInHistory(token, env);
            return history.get(history.size() - 1);
        }

        @Override
        public LlmChatMessage getAndRemoveHistory(int index) {
            return index >= 0 && index < history.size() ? history.remove(index) : null;
        }

        @Override
        public LlmChatMessage getHistory(int index) {
            return index >= 0 && index < history.size() ? history.get(index) : null;
        }

        @Override
        public int getHistorySize() {
            return history.size();
        }

        @Override
        public int putHistory(LlmChatMessage message, Bundle env) {
            history.add(message);
            return history.size();
        }

        @Override
        public int putHistoryList(List<LlmChatMessage> messages, Bundle env) {
            history.addAll(messages);
            return history.size();
        }

        @Override
        public float[] removeEmbedded(String text) {
            return embedded.remove(text);
        }

        @Override
        public void removeHistory(int index) {
            if (index >= 0 && index < history.size()) {
                history.remove(index);
            }
        }

        @Override
        public int removeHistoryAfter(int index) {
            int removed = 0;
            while (history.size() > index + 1) {
                history.remove(history.size() - 1);
                removed++;
            }
            return removed;
        }
    }

    /**
     * Reads 16-bit little-endian mono PCM at 16 kHz from the "file" argument and describes it:
     * its length and its voiced parts (20 ms frames with a mean level above 500).
     */
    static class SpeechRecognition extends ISpeechRecognition.Stub {
        @Override
        public boolean cancel(long taskId) {
            return false;
        }

        @Override
        public int recongnize(AlgorithmToken token, Bundle param, IBundleCallback callback) throws RemoteException {
            Bundle out = new Bundle();
            try {
                byte[] pcm;
                try (InputStream in = new SingleFileBundle(param.getBundle("file")).openInputStream(null)) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    in.transferTo(bytes);
                    pcm = bytes.toByteArray();
                }
                ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
                int count = pcm.length / 2;
                int parts = 0;
                boolean voiced = false;
                for (int frame = 0; frame + 320 <= count; frame += 320) {
                    long level = 0;
                    for (int i = frame; i < frame + 320; i++) {
                        level += Math.abs(samples.getShort(i * 2));
                    }
                    boolean now = level / 320 > 500;
                    if (now && !voiced) {
                        parts++;
                    }
                    voiced = now;
                }
                String text = parts + " voiced parts in " + count / 16 + " ms";
                byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
                SharedMemory memory = SharedMemory.create("asr", utf8.length);
                memory.mapReadWrite().put(utf8);
                out.putString(SpeechRecognitionCallback.KEY_LANGUAGE, param.getString(SpeechRecognitionCallback.KEY_LANGUAGE, "zh"));
                out.putString(SpeechRecognitionCallback.KEY_EMOTION, "NEUTRAL");
                out.putString(SpeechRecognitionCallback.KEY_EVENT, parts > 0 ? "Speech" : "Silence");
                out.putBoolean(SpeechRecognitionCallback.KEY_WITH_ITN, param.getBoolean(SpeechRecognitionCallback.KEY_WITH_ITN));
                out.putParcelable("shared_memory", memory);
                token.setResult(AlgorithmToken.RESULT_SUCCEEDED);
            } catch (Exception e) {
                out.putSerializable(SafeBundleCallback.KEY_EXCEPTION, e);
                token.setResult(AlgorithmToken.RESULT_FAILED);
            }
            callback.onCall(out);
            return token.isResultSuccess() ? 0 : -1;
        }
    }
}
