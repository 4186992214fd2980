/*
 * Static table that maps each event name to the ordered list of field keys its values are stored
 * under. DataCollectorBase.sendLogCommon looks an event up here, requires the argument count to
 * equal the array length, and pairs values with keys by index. The map is filled once, in the
 * static initializer, when the class loads.
 */
package com.solvetra.data_collector_common;

import java.util.HashMap;
import java.util.Map;

public class LogsConfig {

    /**
     * Keys must match the event strings DataCollectorBase passes exactly; an event that is absent
     * here is logged and dropped rather than sent. Reordering an array changes which value lands
     * under which key, with no error.
     */
    public final static Map<String, String[]> ConfigMap = new HashMap<String, String[]>();
    static {
        // "referrer" is the key that receives the callers' from argument, so appDownload(pkg,
        // from, ver, info) sends from as referrer.
        ConfigMap.put("app_download", new String[] {"package_name", "referrer", "app_version", "info"});
        ConfigMap.put("app_install", new String[] {"app_version", "referrer", "package_name", "info"});
        ConfigMap.put("app_startup", new String[] {"package_name", "app_version", "referrer", "info"});
        // The longest list, with 15 keys, so pageClick must pass exactly 15 values, in this order.
        ConfigMap.put("page_click",
                new String[] {"page_type", "page_version", "page_title", "page_vendor", "page_area", "xaxis", "yaxis",
                        "item_title", "item_id", "material_id", "click_type", "material_title", "info", "rec_args",
                        "is_rec"});
        ConfigMap.put("video_start",
                new String[] {"video_id", "video_name", "show_id", "category", "package_name", "app_version", "type"});
        // cur_time receives videoFinish's long after conversion to a decimal string.
        ConfigMap.put("video_finish",
                new String[] {"video_id", "video_name", "show_id", "category", "package_name", "app_version",
                        "cur_time"});
        ConfigMap.put("video_download",
                new String[] {"video_id", "video_name", "show_id", "category", "package_name", "app_version"});
        ConfigMap.put("app_view", new String[] {"package_name", "app_version", "info"});
        ConfigMap.put("activity_switch", new String[] {"package_name", "referrer", "info"});
        ConfigMap.put("app_upgrade", new String[] {"package_name", "app_version", "info"});
        ConfigMap.put("jsview_startup", new String[] {"coat_ver", "core_ver", "package_name", "info"});
        ConfigMap.put("jsview_run",
                new String[] {"package_name", "app_version", "referrer", "sdk_ver", "core_ver", "info"});
        ConfigMap.put("app_delete", new String[] {"package_name", "app_version", "referrer", "info"});
        ConfigMap.put("app_click", new String[] {"package_name", "app_version", "xaxis", "yaxis", "material_id",
                "material_title", "info"});
        ConfigMap.put("app_quit", new String[] {"package_name", "info"});
        ConfigMap.put("page_upgrade", new String[] {"page_type", "page_version", "info"});
        ConfigMap.put("page_view",
                new String[] {"page_type", "page_version", "page_title", "page_vendor", "referrer", "info"});
        ConfigMap.put("page_quit",
                new String[] {"page_type", "page_version", "page_title", "page_vendor", "duration", "info"});
        // The first key, wire, is filled by DataCollectorBase from its stored wired MAC, not by
        // the caller of systemStartup.
        ConfigMap.put("system_startup",
                new String[] {"wire", "rom_ver", "git_ver", "rom_vendor",
                "system_name", "info"});
        ConfigMap.put("launcher_startup",
                new String[] {"coat_ver", "core_ver", "rom_vendor", "rom_ver", "wire_mac", "wifi_mac", "ip", "git_ver",
                        "cpu_id", "imei", "info"});
        // The shortest list, with one key, so launcherUpgrade sends just info besides the common
        // fields.
        ConfigMap.put("launcher_upgrade", new String[] {"info"});
        ConfigMap.put("material_show", new String[] {"material_id", "material_title", "page_type", "page_vendor",
                "rec_args", "is_rec", "xaxis", "yaxis"});
        ConfigMap.put("ad_install", new String[] {"referrer", "ad_type", "ad_version", "ad_provider", "ad_timer",
                "rom_vendor", "media_id", "info"});
        ConfigMap.put("ad_show", new String[] {"media_id", "ad_type", "ad_version", "ad_provider", "ad_position",
                "ad_timer", "rom_vendor", "referrer", "info"});
        ConfigMap.put("ad_quit", new String[] {"referrer", "ad_type", "ad_version", "ad_provider", "ad_position",
                "ad_timer", "rom_vendor", "media_id", "type", "info"});
        // Filled positionally by adStartUp, whose vendorVersion, type and owner arguments land
        // under rom_ver, device_type and manufacturer.
        ConfigMap.put("ad_startup", new String[] {"wire_mac", "wifi_mac", "app_version", "ad_version", "rom_vendor",
                "rom_ver", "device_type", "platform", "manufacturer", "info"});
        ConfigMap.put("ad_click", new String[] {"referrer", "ad_type", "ad_version", "ad_provider", "ad_position",
                "rom_vendor", "media_id", "info"});
        ConfigMap.put("h5center_startup",
                new String[] {"reporter", "version", "vendor", "cpu_id", "wire_mac", "wifi_mac", "info"});
        ConfigMap.put("h5center_scan", new String[] {"reporter", "type", "info"});
        ConfigMap.put("h5app_startup", new String[] {"reporter", "version", "referrer", "url", "app_name", "info"});
        ConfigMap.put("h5plugin_startup",
                new String[] {"reporter", "version", "referrer", "package_name", "info"});
        ConfigMap.put("h5plugin_error", new String[] {"reporter", "error_name", "info"});
    }

}
