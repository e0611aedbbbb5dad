// 替身：代替 org.kymjs.kjframe 的 HTTP 配置（该库无法从仓库获得）。只含应用调用的成员。
package org.kymjs.kjframe.http;

public class HttpConfig {
    // 缓存时间；应用都设为 0，替身不做缓存
    public int cacheTime;
}
