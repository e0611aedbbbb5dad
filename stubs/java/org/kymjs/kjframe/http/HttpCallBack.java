// 替身：代替 org.kymjs.kjframe 的请求回调（该库无法从仓库获得）。回调在主线程执行。
package org.kymjs.kjframe.http;

public class HttpCallBack {
    // 2xx 应答，t 为应答正文
    public void onSuccess(String t) {
    }

    // 其他应答码，或连接失败时 errorNo 为 -1
    public void onFailure(int errorNo, String strMsg) {
    }
}
