/*
 * Tracks one of three states, starting at IDLE. setState allows any transition, and RUNNING shows
 * only as neither idle nor ready.
 */
package app.model4;

public class StateMachine {

    private State state = State.IDLE;

    public boolean isIdle() {
        return state == State.IDLE;
    }

    public boolean isReady() {
        return state == State.READY;
    }

    public void setState(State state) {
        this.state = state;
    }

    public enum State {
        IDLE,       //空闲中
        READY,      //已经准备好
        RUNNING     //运行中
    }

}
