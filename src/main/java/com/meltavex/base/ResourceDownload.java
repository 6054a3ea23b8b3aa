/*
 * Bridges Java callers to a native resource-download layer through JSON messages. Most public
 * methods build a JSON request with an action and a sha1, send it synchronously with
 * do_native_sync_get_data under "action_resource_download", and treat a negative "status" in the
 * reply as failure. attach_download_listener stores each listener against the request id that the
 * native side returns. The native side later pushes progress, start, pause and finish events into
 * call, which finds the listener by that id. A listener is dropped after its finish event is
 * delivered, or when it is detached.
 */
package com.meltavex.base;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ResourceDownload implements IAsyncReverseCallback {
  private final AppDataRepositoryBase mAppDataRepositoryBase;
  /**
   * Keyed by listener, so attaching the same listener twice keeps only the latest request id, and
   * finding a listener by id means scanning the values.
   */
  private Map<IResourceDownloadListener, Long> m_download_listener_map = new HashMap<IResourceDownloadListener, Long>();

  public ResourceDownload(AppDataRepositoryBase appDataRepositoryBase) {
    mAppDataRepositoryBase = appDataRepositoryBase;
  }

  /**
   * Linear scan that returns the first listener with this id, or null if none is attached. The
   * map is read under the lock that attach and detach hold.
   */
  private synchronized IResourceDownloadListener get_download_listener_by_request_id(long request_id) {
    for (Map.Entry<IResourceDownloadListener, Long> item : m_download_listener_map.entrySet()) {
      if (item.getValue().longValue() == request_id) {
        return item.getKey();
      }
    }

    return null;
  }

  /**
   * Needs both "action" and "request_id". Unknown actions, and events whose id has no attached
   * listener, are silently ignored. A parse error or a missing event field throws into the catch
   * before the acknowledgement, so asyncJsonCallback is then not called.
   */
  @Override
  public void call(String actionName, String jsonStr, IAsyncJsonCallback asyncJsonCallback) {
    try {
      JSONObject jo = new JSONObject(jsonStr);
      if (jo.has("action") && jo.has("request_id")) {
        String action = jo.getString("action");
        long request_id = jo.getLong("request_id");
        IResourceDownloadListener item = get_download_listener_by_request_id(request_id);

        if (action.equals("notify_progress")) {
          if (null != item) {
            long bytes_downloaded = jo.getLong("bytes_downloaded");
            long bytes_total = jo.getLong("bytes_total");
            // The multiplication is done in long before the cast, so large files don't overflow;
            // for example, 512 of 2048 bytes gives 512*100/2048 = 25. A zero or negative total
            // reports 0 instead of dividing by zero.
            item.notify_progress(request_id, bytes_total, bytes_total > 0 ? (int) (bytes_downloaded * 100 / bytes_total) : 0);
          }
        } else if (action.equals("notify_download_finished")) {
          if (null != item) {
            boolean status = jo.getBoolean("status");
            String prompt = jo.getString("prompt");
            item.notify_download_finished(request_id, status, prompt);

            // remove listener
            synchronized (this) {
              m_download_listener_map.remove(item);
            }
          }
        } else if (action.equals("notify_download_started")) {
          if (null != item) {
            item.notify_download_started(request_id);
          }
        } else if (action.equals("notify_download_paused")) {
          if (null != item) {
            item.notify_download_paused(request_id);
          }
        }
      }

      if (null != asyncJsonCallback) {
        asyncJsonCallback.call(actionName, "");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when the native status is zero or positive; a negative status, a malformed
   * reply or any exception gives false.
   */
  public boolean start_download_asset(String sha1, String url, long filesize) {
    try {
      JSONObject jo = new JSONObject();
      jo.put("action", "start_download_asset");
      jo.put("sha1", sha1);
      jo.put("url", url);
      jo.put("filesize", filesize);
      String resultString = mAppDataRepositoryBase.do_native_sync_get_data("action_resource_download", jo.toString());

      JSONObject result = new JSONObject(resultString);
      if (result.getLong("status") < 0) {
        result.getString("prompt");
        return false;
      }

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public synchronized void pause_download_asset(String sha1) {
    try {
      JSONObject jo = new JSONObject();
      jo.put("action", "pause_download_asset");
      jo.put("sha1", sha1);
      String resultString = mAppDataRepositoryBase.do_native_sync_get_data("action_resource_download", jo.toString());

      JSONObject result = new JSONObject(resultString);
      if (result.getLong("status") < 0) {
        result.getString("prompt");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized boolean attach_download_listener(String sha1, IResourceDownloadListener listener) {
    try {
      JSONObject jo = new JSONObject();
      jo.put("action", "attach_download_listener");
      jo.put("sha1", sha1);
      String resultString = mAppDataRepositoryBase.do_native_sync_get_data("action_resource_download", jo.toString());

      JSONObject result = new JSONObject(resultString);
      if (result.getLong("status") < 0) {
        result.getString("prompt");
        return false;
      }

      // The id is stored only after a non-negative status, so a failed attach leaves the map
      // unchanged.
      long request_id = result.getLong("request_id");
      m_download_listener_map.put(listener, request_id);

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public synchronized boolean detach_download_listener(String sha1) {
    // 确保 map 数据完整
    List<IResourceDownloadListener> keyListener = new LinkedList<>();
    for (Map.Entry<IResourceDownloadListener, Long> item : m_download_listener_map.entrySet()) {
      keyListener.add(item.getKey());
    }
    for (IResourceDownloadListener item : keyListener) {
      detach_download_listener(sha1, item);
    }

    // Returns true even when some per-listener detaches fail, and every listener is sent this same
    // sha1.
    return true;
  }

  public synchronized boolean detach_download_listener(String sha1, IResourceDownloadListener listener) {
    // An unknown listener returns false without contacting the native side.
    if (!m_download_listener_map.containsKey(listener)) {
      return false;
    }

    try {
      JSONObject jo = new JSONObject();
      jo.put("action", "detach_download_listener");
      jo.put("sha1", sha1);
      jo.put("request_id", m_download_listener_map.get(listener));
      String resultString = mAppDataRepositoryBase.do_native_sync_get_data("action_resource_download", jo.toString());

      JSONObject result = new JSONObject(resultString);
      if (result.getLong("status") < 0) {
        result.getString("prompt");
        return false;
      }

      // 移除监听器
      m_download_listener_map.remove(listener);

      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public synchronized boolean is_available(String sha1) {
    try {
      JSONObject jo = new JSONObject();
      jo.put("action", "is_available");
      jo.put("sha1", sha1);
      String resultString = mAppDataRepositoryBase.do_native_sync_get_data("action_resource_download", jo.toString());

      JSONObject result = new JSONObject(resultString);
      if (result.getLong("status") < 0) {
        result.getString("prompt");
        return false;
      }

      // Any value other than 1 counts as not available.
      return (result.getInt("available") == 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public synchronized String get_file_path(String sha1) {
    try {
      JSONObject jo = new JSONObject();
      jo.put("action", "get_file_path");
      jo.put("sha1", sha1);
      String resultString = mAppDataRepositoryBase.do_native_sync_get_data("action_resource_download", jo.toString());

      JSONObject result = new JSONObject(resultString);
      if (result.getLong("status") < 0) {
        result.getString("prompt");
        return "";
      }

      return result.getString("file_path");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // An empty string signals both a native failure and an exception.
    return "";
  }
}
