/*
 * Base for presenters that send drone commands and turn replies into callback results. A subclass
 * registers itself, and optionally frame, reply and status listeners, with the EventHub singleton,
 * sends commands through SessionManager, and receives events by overriding the empty listener
 * methods. The handle methods share one shape: a true flag means a reply arrived and the reply's
 * callback learns of success or of the device error code, while false means the sent command's own
 * callback gets a plain failure with no message. The Context, set through setContext, is needed
 * only for toasts and string lookups.
 */
package x8.control.base;

import android.content.Context;
import android.widget.Toast;

import com.briritor.widget.X8ToastUtil;
import com.briritor.x8sdk.R;

import app.callback2.CmdResult;
import app.events.EventHub;
import app.events.FrameListener;
import app.events.ReplyListener;
import app.events.SessionManager;
import app.events.StatusListener;
import app.connection.CommandResult;
import errors.ErrorMessages;
import app.connection.Connection;
import listener.PacketListener;
import app.message.MessageBase;

public abstract class BaseCommandPresenter implements Connection, PacketListener {

    /**
     * Stays null until setContext is called; while null, no handler shows a toast or reads a
     * string, but every callback is still invoked.
     */
    private Context context;

    protected void unregisterAllListeners() {
        EventHub.getInstance().removeListener(this);
    }

    public void registerToBus() {
        EventHub.getInstance().addListener(this);
    }

    public void registerCommandListener(FrameListener listener) {
        EventHub.getInstance().registerFrameListener(this,listener);
    }

    /**
     * Method names and hub methods differ: registerStatusListener hands its listener to
     * registerReplyListener and registerProgressListener to registerStatusListener, so choose by
     * parameter type, not by name.
     */
    public void registerStatusListener(ReplyListener listener) {
        EventHub.getInstance().registerReplyListener(this, listener);
    }

    public void registerProgressListener(StatusListener listener) {
        EventHub.getInstance().registerStatusListener(this,listener);
    }

    protected boolean isNotNull(Object object) {
        return object != null;
    }
    //客户端发费指令成与失败消息包处理
    public void handleCommandResult(boolean param, MessageBase util, CommandResult messageBase) {
        // Success passes a success result but no message to the reply's callback, unlike
        // handleAckWithResult, which also passes the reply. util must be non-null when param is
        // true and messageBase when it is false, since each is dereferenced without a check.
        if (param) {
            if (isNotNull(util.getCallback())) {
                util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), null);
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    protected void handleErrorWithToast(boolean param, MessageBase util, CommandResult messageBase) {
        if (param) {
            if (isNotNull(util.getCallback())) {
                // Error code 0 counts as success; any other code is a failure with the code
                // attached, so code 5 yields CmdResult(false, cmd_fail, 5) after the optional
                // toast.
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {
                    if (context != null) {
                        String rs = ErrorMessages.getErrorMessage(context, util.getErrorCode());
                        // An empty message is not toasted, but the failure callback below still
                        // runs either way.
                        if (!rs.equals("")) {
                            X8ToastUtil.showToast(context, rs, Toast.LENGTH_SHORT);
                        }
                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleErrorWithToastKeyC(boolean param, MessageBase util, CommandResult messageBase) {

        if (param) {
            if (isNotNull(util.getCallback())) {
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {
                    if (context != null) {
                        // Same flow as handleErrorWithToast, except the toast text comes from
                        // ErrorMessages.getCodeMessage instead of getErrorMessage.
                        String rs = ErrorMessages.getCodeMessage(context, util.getErrorCode());
                        if (!rs.equals("")) {
                            X8ToastUtil.showToast(context, rs, Toast.LENGTH_SHORT);
                        }
                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleErrorCodeLogged(boolean param, MessageBase util, CommandResult messageBase) {
        if (param) {
            if (isNotNull(util.getCallback())) {
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {
                    if (context != null) {
                        // Unlike the toast variants, nothing is shown to the user here; the
                        // failure and its code reach the caller only through the callback below.
                        String msg = context.getString(R.string.cmd_fail);
                        int code = util.getErrorCode();
                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleErrorCodeLoggedAlt(boolean param, MessageBase util, CommandResult messageBase) {

        // Same branches and results as handleErrorCodeLogged: success on code 0, failure with the
        // code otherwise, and a plain failure for the sent command when param is false.
        if (param) {
            if (isNotNull(util.getCallback())) {
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {
                    if (context != null) {
                        String msg = context.getString(R.string.cmd_fail);
                        int code = util.getErrorCode();

                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleErrorCodeLoggedAltTwo(boolean param, MessageBase util, CommandResult messageBase) {
        // Same branches and results as handleErrorCodeLogged, with no toast on a non-zero code.
        if (param) {
            if (isNotNull(util.getCallback())) {
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {
                    if (context != null) {
                        String msg = context.getString(R.string.cmd_fail);
                        int code = util.getErrorCode();
                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleErrorCodeChecked(boolean param, MessageBase util, CommandResult messageBase) {
        if (param) {
            if (isNotNull(util.getCallback())) {
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {
                    // error code 69 is skipped here
                    if (context != null && util.getErrorCode() != 69) {
                        String msg = context.getString(R.string.cmd_fail);
                        int code = util.getErrorCode();
                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            // Unlike the other handlers, a null command on the failure path is tolerated too and
            // nothing is reported.
            if (messageBase != null) {
                if (messageBase.getCallback() != null) {
                    messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
                }
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleErrorCodeSilent(boolean param, MessageBase util, CommandResult messageBase) {
        // Same branches and results as handleErrorCodeLogged; a non-zero code is reported only
        // through the callback.
        if (param) {
            if (isNotNull(util.getCallback())) {
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {
                    if (context != null) {
                        String msg = context.getString(R.string.cmd_fail);
                        int code = util.getErrorCode();
                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }

    }

    //客户端发费指令成与失败消息包处理
    protected void handleErrorWithToastAlt(boolean param, MessageBase util, CommandResult messageBase) {
        // Same flow as handleErrorWithToast: the toast text comes from
        // ErrorMessages.getErrorMessage, and a non-zero code is passed in the failure result.
        if (param) {
            if (isNotNull(util.getCallback())) {
                if (util.getErrorCode() == 0) {
                    util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
                } else {

                    if (context != null) {
                        String rs = ErrorMessages.getErrorMessage(context, util.getErrorCode());
                        if (!rs.equals("")) {
                            X8ToastUtil.showToast(context, rs, Toast.LENGTH_SHORT);
                        }
                    }
                    util.getCallback().onResult(new CmdResult(false, R.string.cmd_fail, util.getErrorCode()), util);
                }
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleAckWithResult(boolean param, MessageBase util, CommandResult messageBase) {
        if (param) {
            if (isNotNull(util.getCallback())) {
                // Any reply counts as success here, whatever its error code; the reply itself is
                // passed so the caller can inspect it.
                util.getCallback().onResult(new CmdResult(true, R.string.cmd_success), util);
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    //客户端发费指令成与失败消息包处理
    protected void handleAckWithoutResult(boolean param, MessageBase util, CommandResult messageBase) {
        if (param) {
            if (isNotNull(util.getCallback())) {
                // The callback gets a null CmdResult on success and a non-null failure result
                // otherwise, so it must check the result for null before reading it.
                util.getCallback().onResult(null, util);
            }
        } else {
            if (isNotNull(messageBase.getCallback())) {
                messageBase.getCallback().onResult(new CmdResult(false, R.string.cmd_fail), null);
            }
        }
    }

    public void sendCommand(CommandResult commandResult){
        // A null command is dropped with no callback and no exception.
        if(commandResult==null){
            return;
        }
        SessionManager.getInstance().sendCommand(commandResult);
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void onCommandCompleted(boolean success, int command, int seq, MessageBase data, CommandResult registry) {
    }

    /**
     * The four interface methods below do nothing by default, so a subclass overrides only the
     * events it handles.
     */
    @Override
    public void onCommand(int tag, int event, CommandResult data) {
    }

    @Override
    public void onResult(int target, int frame, CommandResult data) {
    }

    @Override
    public void onMessage(int executed, int ret, MessageBase data) {
    }

    @Override
    public void onReply(int t, int n, MessageBase message) {
    }

    /**
     * The handlers read this field when a reply arrives, so a context set after a command was sent
     * still applies to its reply.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
