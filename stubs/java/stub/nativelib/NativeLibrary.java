/*
 * Stand-in for the two native libraries (native-lib, passport-lib): the life cycle that both share.
 * The C glue in stubs/native forwards each JNI call to call(name, self, args) of a subclass. The
 * engine starts the library, native_init stores the repository and calls the engine's
 * on_platform_initialized back; sync actions answer at once, async ones get a task id and answer
 * on the library's worker thread through notify_async_cmd_result, as the library would.
 */
package stub.nativelib;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

abstract class NativeLibrary {
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicLong nextTaskId = new AtomicLong(1);
    /** Reverse actions sent to the Java side, by the id it gave them, waiting for its reply. */
    private final Map<Long, ReverseReply> pendingReverse = new HashMap<>();
    protected Application application;
    protected Object engine;
    protected Object repository;
    /** The module configs that the Java side hands to native_init. */
    protected JSONObject config;

    Object dispatch(String name, Object self, Object[] args) {
        switch (name) {
            case "native_start_run":
                engine = self;
                application = (Application) args[0];
                return null;
            case "native_stop_run":
                return null;
            case "native_is_can_stop":
                return 1;
            case "native_init":
                repository = self;
                config = JSONObject.parseObject((String) args[0]);
                on_init();
                invoke_on(engine.getClass(), null, "on_platform_initialized");
                return null;
            case "native_start_sync_datas":
                return null;
            case "native_sync_get_data":
                if (args[0].equals("action_get_bundle_dirname")) {
                    JSONObject data = new JSONObject();
                    data.put("bundle_dir", bundle_dir().getAbsolutePath());
                    return ok(data).toJSONString();
                }
                // serialised under the library's lock: answers may hold live objects of its store
                synchronized (this) {
                    return sync_get_data((String) args[0], (String) args[1]).toJSONString();
                }
            case "native_async_do_action":
                return async_do_action((String) args[0], (String) args[1]);
            case "native_notify_reverse_action_result": {
                ReverseReply reply;
                synchronized (pendingReverse) {
                    reply = pendingReverse.remove((Long) args[0]);
                }
                if (reply != null) {
                    reply.on_reply((String) args[2]);
                }
                return null;
            }
            default:
                return other(name, args);
        }
    }

    /** The folder of downloaded bundles that the app serves pages from, shared by both libraries. */
    protected File bundle_dir() {
        File dir = new File(application.getFilesDir(), "bundle");
        dir.mkdirs();
        return dir;
    }

    /** Runs once the module configs are stored, before the engine hears that the library is up. */
    protected void on_init() {
    }

    protected abstract JSONObject sync_get_data(String action, String json);

    interface ReverseReply {
        void on_reply(String result);
    }

    /** Asks the Java side to do a reverse action; reply (may be null) gets its answer. */
    protected void reverse_action(String action, String json, ReverseReply reply) {
        synchronized (pendingReverse) {
            long id = (Long) invoke(repository, "do_async_reverse_action_from_cpp", action, json);
            if (reply != null) {
                pendingReverse.put(id, reply);
            }
        }
    }

    /** The answer of an async action, computed on the worker thread. */
    protected JSONObject async_answer(String action, String json) {
        return sync_get_data(action, json);
    }

    protected Object other(String name, Object[] args) {
        throw new UnsupportedOperationException(name);
    }

    protected long async_do_action(final String action, final String json) {
        final long taskId = nextTaskId.getAndIncrement();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String answer;
                synchronized (NativeLibrary.this) {
                    answer = async_answer(action, json).toJSONString();
                }
                notify_async_result(action, taskId, answer);
            }
        });
        return taskId;
    }

    protected void notify_async_result(String action, long taskId, String json) {
        invoke(repository, "notify_async_cmd_result", action, taskId, json);
    }

    static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("status", 0);
        answer.put("data", data);
        return answer;
    }

    static JSONObject error(int status, String prompt) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("prompt", prompt);
        return answer;
    }

    static JSONObject unknown(String action) {
        Log.w("native", "unknown action " + action);
        return error(-1, "unknown action: " + action);
    }

    /** Calls a method of the app's classes, whatever its access, as JNI would. */
    static Object invoke(Object target, String name, Object... args) {
        return invoke_on(target.getClass(), target, name, args);
    }

    static Object invoke_on(Class<?> type, Object target, String name, Object... args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " in " + type);
    }
}
