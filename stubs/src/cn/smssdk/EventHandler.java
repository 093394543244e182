// Stand-in for the cn.smssdk SMS verification service: receives the outcome of a request.
package cn.smssdk;

public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
