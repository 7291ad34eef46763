/*
 * Ties Glide image requests to a Conductor Controller's lifecycle. ControllerRequestManager
 * registers a controller listener. When the controller's context becomes available, the listener
 * creates a RequestManager and a RequestLifecycleListeners. It forwards view attach and detach as
 * start and stop. On a pop exit, or once the router has no root left, it destroys that lifecycle
 * and drops the manager. RequestLifecycleListeners implements Glide's Lifecycle by fanning these
 * events out to weakly held listeners.
 */
package com.misaren.wordhelp.util;

import android.view.View;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ConductorGlideLifecycle {
    /**
     * getRequestManager returns null before the context is available and after release, so callers
     * have to check for null.
     */
    public static class ControllerRequestManager implements RequestManagerTreeNode {
        private final Controller controller;
        RequestManager requestManager;
        private RequestLifecycleListeners lifecycleListeners;

        public ControllerRequestManager(Controller controller) {
            this.controller = controller;
            controller.addLifecycleListener(
                new Controller.LifecycleListener() {
                    // Set at the end of every change and read later by postDestroy, so a
                    // controller destroyed after a pop is released even while the router still has
                    // a root.
                    boolean isPopExit;
                    boolean released;

                    @Override
                    public void preContextAvailable(Controller controller) {
                        lifecycleListeners = new RequestLifecycleListeners();
                        // A new lifecycle and manager are made each time the context becomes
                        // available, and released is cleared, so a later release can run again.
                        requestManager = new RequestManager(controller.getActivity(), lifecycleListeners, ControllerRequestManager.this);
                        released = false;
                    }

                    @Override
                    public void postAttach(Controller controller, View view) {
                        if (lifecycleListeners != null) {
                            lifecycleListeners.onStart();
                        }
                    }

                    @Override
                    public void postDetach(Controller controller, View view) {
                        if (lifecycleListeners != null) {
                            lifecycleListeners.onStop();
                        }
                    }

                    @Override
                    public void postDestroy(Controller changedController) {
                        // An empty router means this was the last controller, so release happens
                        // whatever the change type.
                        boolean isLastController = !changedController.getRouter().hasRootController();
                        if ((isPopExit || isLastController) && !released) {
                            release();
                        }
                    }

                    @Override
                    public void onChangeEnd(Controller changedController, ControllerChangeHandler changeHandler, ControllerChangeType newChangeType) {
                        isPopExit = newChangeType == ControllerChangeType.POP_EXIT;
                        boolean isDetachEventFromPopWithoutPush = changedController.getView() == null;
                        // For a pop where getView() is null, release happens as soon as the change
                        // starts. Other pops wait for the later callback.
                        if (isPopExit && isDetachEventFromPopWithoutPush && !released) {
                            release();
                        }
                    }

                    // Destroy is sent to Glide's listeners before the references are dropped. The
                    // released flag stops postDestroy and onChangeEnd from both releasing.
                    private void release() {
                        if (lifecycleListeners != null) {
                            lifecycleListeners.onDestroy();
                            lifecycleListeners = null;
                        }
                        requestManager = null;
                        released = true;
                    }
                });
        }

        public RequestManager getRequestManager() { return requestManager; }

        @Override
        public Set<RequestManager> getDescendants() {
            // No child request managers are tracked under a controller.
            return Collections.emptySet();
        }
    }

    public static class RequestLifecycleListeners implements Lifecycle {
        /**
         * A WeakHashMap backs the set, so listeners nobody else references drop out without
         * removeListener; iteration order is unspecified.
         */
        private final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
        private boolean isStopped;
        private boolean isDestroyed;

        /**
         * A new listener is brought straight to the current state. Destroyed outranks stopped, and
         * before any stop it receives onStart, because isStopped starts false.
         */
        @Override
        public void addListener(LifecycleListener listener) {
            listeners.add(listener);

            if (isDestroyed) {
                listener.onDestroy();
            } else if (isStopped) {
                listener.onStop();
            } else {
                listener.onStart();
            }
        }

        public void removeListener(LifecycleListener listener) {
            listeners.remove(listener);
        }

        void onStop() {
            isStopped = true;
            for (LifecycleListener lifecycleListener : listeners) {
                lifecycleListener.onStop();
            }
        }

        void onStart() {
            isStopped = false;
            for (LifecycleListener lifecycleListener : listeners) {
                lifecycleListener.onStart();
            }
        }

        /**
         * isDestroyed is never reset; a fresh instance replaces this one when the context returns.
         */
        void onDestroy() {
            isDestroyed = true;
            for (LifecycleListener lifecycleListener : listeners) {
                lifecycleListener.onDestroy();
            }
        }
    }
}
