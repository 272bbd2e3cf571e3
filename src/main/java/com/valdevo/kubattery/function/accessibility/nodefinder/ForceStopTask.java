/*
 * Drives the Settings app through a force stop of one package, as a state machine fed by
 * accessibility events. A start command opens the package's details screen. Window state changes
 * then move the task through clicking force stop and clicking confirm. After that, a timer polls
 * until the package reports stopped. After every event and every timer run, updateTaskState turns
 * the failure exit into stop() and the success exit into release(), returns to idle, and cancels
 * timers that no longer apply. Outcomes go to KillAppActivity, or to an EventBus post when
 * notifyEnabled is off.
 */
package com.valdevo.kubattery.function.accessibility.nodefinder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valdevo.battery.core.process.PackageUtils;
import com.valdevo.battery.core.process.RunningAppInfo;
import com.valdevo.kubattery.function.accessibility.AccessibilityHandler;
import com.valdevo.kubattery.function.accessibility.BoostAccessibilityService;
import com.valdevo.kubattery.function.accessibility.BoostController;
import com.valdevo.kubattery.function.accessibility.NodeCache;
import com.valdevo.kubattery.function.accessibility.NodeUtils;
import com.valdevo.kubattery.function.accessibility.model.StringHolder;
import com.valdevo.kubattery.function.save.autostartkill.KillAppActivity;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class ForceStopTask extends AccessibilityHandler {

    private static final String TAG = "ForceStopServiceOp";

    // task states
    private static final int TASK_STATE_EXIT = -1;
    /**
     * NONE is idle. EXIT (-1) and EXIT_THE_OK (5) are short-lived: updateTaskState reports failure
     * or success for them and then sets NONE.
     */
    private static final int TASK_STATE_NONE = 0;
    /**
     * States 1 to 3 advance only in onWindowStateChanged; state 4 is left through stopCheckTask,
     * stopTimeoutTask or the task timeout.
     */
    private static final int TASK_STATE_GOING_TO_FORCE_STOP = 1;
    private static final int TASK_STATE_WAIT_CONFIRM_FORCE_STOP_OK = 2;
    private static final int TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED = 3;
    private static final int TASK_STATE_WAIT_APP_STOP = 4;
    private static final int TASK_STATE_EXIT_THE_OK = 5;

    // commands passed through "extra_key_command"
    private static final int COMMAND_START = 1;
    /**
     * RESET clears a task without reporting anything; RELEASE does the same and then calls
     * start().
     */
    private static final int COMMAND_RESET = 2;
    private static final int COMMAND_RELEASE = 3;

    /**
     * Static, so it applies to every instance: true sends outcomes to KillAppActivity, while false
     * posts a StringHolder instead, and start() then only logs.
     */
    public static boolean notifyEnabled = true;
    /**
     * Read and written by onEvent, onCommand and the three posted Runnables below.
     */
    private int state = TASK_STATE_NONE;
    /**
     * Null until initFinder runs, and onWindowStateChanged dereferences it, so initFinder must be
     * called before events arrive.
     */
    private NodeFinderProxy finder;

    public ForceStopTask(NodeCache svc, Context context) {
        super(svc, context);
    }

    public static void sendStartCommand(Context context, RunningAppInfo rappInfo) {
        Intent i = BoostAccessibilityService.createCommandIntent(context, COMMAND_START);
        // onCommand reads the package back from this same extra.
        i.putExtra("extra_app_package_name", rappInfo.packageName);
        context.startService(i);
    }

    private void startTask(String packageName) {
        // label holds the package for every later step: the stop check, the BoostController
        // removal and each report.
        label = packageName;
        this.state = TASK_STATE_GOING_TO_FORCE_STOP;
        NodeUtils.openAppSettings(context, label);
        // The 6000 ms limit covers the whole flow, including the stop wait; when it fires,
        // taskTimeoutTask turns any unfinished state into EXIT.
        handler.postDelayed(taskTimeoutTask, 6000);
    }

    private void onViewFocused(AccessibilityEvent event) {

        switch (state) {
            case TASK_STATE_WAIT_APP_STOP:
                handleStopWait(event);
                break;
        }

    }

    private void onWindowContentChanged(AccessibilityEvent event) {

        switch (state) {
            case TASK_STATE_WAIT_APP_STOP:
                handleStopWait(event);
                break;
        }

    }

    private void onWindowStateChanged(AccessibilityEvent event) {

        AccessibilityNodeInfo node;
        // The inherited running flag is refreshed on every window state change, whatever the
        // current state.
        running = finder.isAppDetailsPage(event);

        switch (state) {

            // One window change decides this state: a successful click leads to 2; a failed click,
            // a missing button or the wrong page lead to EXIT; a disabled button leads to
            // EXIT_THE_OK.
            case TASK_STATE_GOING_TO_FORCE_STOP:
                if (running) {
                    //ok we are there
                    //find the force stop button and click it
                    node = finder.findForceStopButton(event.getSource());
                    if (node != null) {
                        // A disabled or non-clickable button counts as the package already being
                        // stopped, so success is reported without a click.
                        if (node.isEnabled() && node.isClickable()) {
                            if (node.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                                Log.d(TAG, "[TASK_STATE_FORCE_STOP_CLICKED]");
                                state = TASK_STATE_WAIT_CONFIRM_FORCE_STOP_OK;
                            } else {//fail
                                Log.d(TAG, "error: can't perform click action on Force Button.");
                                state = TASK_STATE_EXIT;
                            }
                        } else {
                            //happen if the app has been force stopped
                            state = TASK_STATE_EXIT_THE_OK;
                        }

                        // The found node goes to nodeCache whether or not the click worked, and
                        // onEvent clears the cache after each event.
                        nodeCache.addNode(node);
                    } else {//fail
                        Log.d(TAG, "error: can't find Force Button.");
                        state = TASK_STATE_EXIT;
                    }
                } else {//fail
                    Log.d(TAG, "error: InstalledAppDetails page not exist?");
                    state = TASK_STATE_EXIT;
                }
                break;
            // The very next window change must be the confirm dialog; anything else ends the task
            // as a failure.
            case TASK_STATE_WAIT_CONFIRM_FORCE_STOP_OK:
                boolean confirm = finder.isConfirmPage(event);
                if (confirm) {
                    node = finder.findConfirmButton(event.getSource());
                    if (node != null) {
                        boolean result = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        if (result) {
                            Log.d(TAG, "[TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED]");
                            state = TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED;
                        } else {//fail
                            Log.d(TAG, "error: can't perform click action on Force Stop Alert OK Button.");
                            state = TASK_STATE_EXIT;
                        }
                        nodeCache.addNode(node);
                    } else {//fail
                        Log.d(TAG, "error: can't find Alert OK Button.");
                        state = TASK_STATE_EXIT;
                    }
                } else {
                    Log.d(TAG, "error: Force Stop Alert not exist?");
                    state = TASK_STATE_EXIT;
                }
                break;
            // After confirming, the task stays here until a window change shows the details page
            // again; if that never happens, the 6 s timeout ends it.
            case TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED:
                if (running) {
                    enterWaitStopState();
                    handleStopWait(event);
                }
                break;
            case TASK_STATE_WAIT_APP_STOP:
                // Only logs on each details-page return; the posted Runnables decide the outcome.
                Log.d(TAG, "[TASK_STATE_WAIT_APP_STOP]");
                if (running) {
                    handleStopWait(event);
                }
                break;

        }
    }

    /**
     * Example: stopCheckTask finds the package stopped and sets EXIT_THE_OK. Here release()
     * reports success, state becomes NONE, and both stop timers and the task timeout are removed.
     */
    private void updateTaskState() {
        switch (state) {
            case TASK_STATE_EXIT:
                state = TASK_STATE_NONE;
                stop();
                break;
            case TASK_STATE_EXIT_THE_OK:
                state = TASK_STATE_NONE;
                release();
                break;
        }

        // The stop timers belong only to WAIT_APP_STOP; leaving that state by any path cancels
        // them, so neither runs for a finished task.
        if (state != TASK_STATE_WAIT_APP_STOP) {
            handler.removeCallbacks(stopTimeoutTask);
            handler.removeCallbacks(stopCheckTask);
        }

        // The overall timeout is cancelled only once the task is back to idle.
        if (state == TASK_STATE_NONE) {
            handler.removeCallbacks(taskTimeoutTask);
        }
    }

    private void handleStopWait(AccessibilityEvent event) {
        // current we only use time out management
    }

    private void enterWaitStopState() {
        Log.d(TAG, "[TASK_STATE_WAIT_APP_STOP]");
        //set timeout
        if (state == TASK_STATE_CONFIRM_FORCE_STOP_OK_CLICKED) {
            // Only the confirmed path reaches here, so the stop timers start at most once per
            // task.
            state = TASK_STATE_WAIT_APP_STOP;
            //set timeout management
            handler.postDelayed(stopTimeoutTask, 2000);
            // The first check comes after 100 ms and reschedules itself, so the 2000 ms deadline
            // allows roughly 20 checks.
            handler.postDelayed(stopCheckTask, 100);
        }
    }

    @Override
    protected void start() {
        // Notify task stopped
        Log.d(TAG, "notifyTaskStop: " + label);
        // Reached through COMMAND_RELEASE: with notifyEnabled set it opens the kill screen with
        // what=4, and otherwise it only logs.
        if (notifyEnabled) {
            startKillActivity(4);
        }
    }

    /**
     * what carries the outcome to KillAppActivity: 1 from release(), 3 from stop(), 4 from
     * start().
     */
    protected void startKillActivity(int what) {
        Intent intent = new Intent(context, KillAppActivity.class);
        // NEW_TASK is required to start an activity from a context that is not an Activity;
        // NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_app_package_name", label);
        intent.putExtra("extra_what", what);
        context.startActivity(intent);
    }

    @Override
    public void onCommand(Intent intent) {
        if (intent != null) {
            // A missing command extra reads as 0 and matches no case.
            int command = intent.getIntExtra("extra_key_command", 0);
            switch (command) {
                case COMMAND_START:
                    String packageName = intent.getStringExtra("extra_app_package_name");
                    // A start replaces label and state unconditionally.
                    startTask(packageName);
                    break;
                case COMMAND_RESET:
                    // Setting NONE before updateTaskState skips both exit branches, so nothing is
                    // reported and only the pending timers are cancelled.
                    if (state != TASK_STATE_NONE) {
                        state = TASK_STATE_NONE;
                        updateTaskState();
                    }
                    break;
                case COMMAND_RELEASE:
                    if (state != TASK_STATE_NONE) {
                        state = TASK_STATE_NONE;
                        updateTaskState();
                    }
                    // Runs even when no task was active.
                    start();
                    break;
            }
        }
    }

    @Override
    public void onEvent(AccessibilityEvent event) {


        // Every event, whatever its type, ends with the node cache cleared and the state updated,
        // so an exit state is reported in the same call that set it.
        int eventType = event.getEventType();
        switch (eventType) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                //will receive event for page like
                //Applications/InstalledAppDetails or
                //Applications/InstalledAppDetailsTop
                onWindowStateChanged(event);
                break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                onWindowContentChanged(event);
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                onViewFocused(event);
                break;
        }
        //after this round is handled release the cached nodes
        nodeCache.clearCache();

        //handle task state update
        updateTaskState();
    }

    @Override
    protected void stop() {
        // Failure path: the package is dropped from BoostController before the outcome is
        // reported.
        Log.d(TAG, "notifyTaskFailed: " + label);

        // Remove the failed item
        BoostController.getInstance().onPackageRemoved(label);

        if (notifyEnabled) {
            startKillActivity(3);
        } else {
            // With notifications off, a failed package still goes through postDone, the same as a
            // success.
            postDone();
        }
    }

    @Override
    public void onUnbind(Intent intent) {
        // no-op
    }

    @Override
    protected void release() {
        // Notify task done
        Log.d(TAG, "notifyTaskDone: " + label);
        // Success path, reported with what=1 on the kill screen or through postDone.
        if (notifyEnabled) {
            startKillActivity(1);
        } else {
            postDone();
        }
    }

    /**
     * Without the kill screen listening, BoostController moves on to the next app by itself.
     */
    private void postDone() {
        StringHolder holder = new StringHolder();
        holder.value = label;
        EventBus.getDefault().post(holder);
    }

    public void initFinder() {
        // Built on the inherited nodeCache, so nodes the finders return share the cache that
        // onEvent clears.
        finder = new NodeFinderProxy(context, nodeCache);
    }

    /**
     * Fires 2000 ms after entering WAIT_APP_STOP; if the package has not stopped by then, the task
     * ends as a failure.
     */
    private final Runnable stopTimeoutTask = new Runnable() {
        @Override
        public void run() {
            //still waitting for
            if (state == TASK_STATE_WAIT_APP_STOP) {
                Log.d(TAG, "## WAIT_APP_STOP_TIME_OUT >>>>>>>>>>> " + label);
                state = TASK_STATE_EXIT;
            }
            updateTaskState();
        }
    };

    private final Runnable taskTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Fires 6000 ms after startTask; any state still in progress, including WAIT_APP_STOP,
            // becomes EXIT, and states that are already finishing are left to updateTaskState.
            if (state != TASK_STATE_NONE && state != TASK_STATE_EXIT_THE_OK && state != TASK_STATE_EXIT) {
                Log.d(TAG, "## TASK_TIME_OUT >>>>>>>>>>> " + label);
                state = TASK_STATE_EXIT;
            }
            updateTaskState();
        }
    };

    /**
     * Polls PackageUtils every 100 ms while in WAIT_APP_STOP; a stopped package gives EXIT_THE_OK,
     * and updateTaskState then cancels this task and the 2000 ms timeout.
     */
    private final Runnable stopCheckTask = new Runnable() {
        @Override
        public void run() {
            // did not stop
            if (state == TASK_STATE_WAIT_APP_STOP) {
                boolean stoped = PackageUtils.isAppStopped(
                        context.getApplicationContext(), label);
                if (stoped) {
                    state = TASK_STATE_EXIT_THE_OK;
                }
                Log.d(TAG, "## mScheduleCheckAppStop >>>>> " + label + " isStop " + stoped);
            }
            // The task is re-posted before updateTaskState runs; while the state stays
            // WAIT_APP_STOP, that call leaves both timers in place.
            if (state == TASK_STATE_WAIT_APP_STOP) {
                // reschedule
                handler.postDelayed(this, 100);
            }
            updateTaskState();
        }
    };

}
