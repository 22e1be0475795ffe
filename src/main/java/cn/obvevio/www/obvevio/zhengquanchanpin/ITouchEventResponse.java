/*
 * Declares one callback, notifyEvent, through which an implementer receives a DefauleView.
 */
package cn.obvevio.www.obvevio.zhengquanchanpin;

public interface ITouchEventResponse {

    void notifyEvent(DefauleView view);
}
