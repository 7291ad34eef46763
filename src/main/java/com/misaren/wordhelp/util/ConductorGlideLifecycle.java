package com.misaren.wordhelp.util;

import android.view.View;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Ties Glide requests to a Conductor Controller instead of an Activity or Fragment.
 */
public class ConductorGlideLifecycle {
    public static class ControllerRequestManager implements RequestManagerTreeNode {
        private final Controller controller;
        /**
         * This is null until the creation callback runs and again after release, so callers of
         * getRequestManager must handle null.
         */
        RequestManager requestManager;
        private RequestLifecycleListeners lifecycleListeners;

        public ControllerRequestManager(Controller controller) {
            this.controller = controller;
            controller.a(
                new Controller.LifecycleListener() {
                    boolean isPopExit;
                    boolean released;

                    @Override
                    public void e(Controller controller) {
                        // A fresh listener set and request manager are built each time this runs,
                        // and released is reset so they can be released again.
                        lifecycleListeners = new RequestLifecycleListeners();
                        requestManager = new RequestManager(Glide.get(controller.e()), lifecycleListeners, ControllerRequestManager.this, controller.e());
                        released = false;
                    }

                    @Override
                    public void c(Controller controller, View view) {
                        // Guarded because view events can arrive before creation or after release.
                        if (lifecycleListeners != null) {
                            lifecycleListeners.onStop();
                        }
                    }

                    @Override
                    public void e(Controller controller, View view) {
                        if (lifecycleListeners != null) {
                            lifecycleListeners.onStart();
                        }
                    }

                    @Override
                    public void d(Controller changedController) {
                        boolean isLastController = !changedController.a().p();
                        // Release runs at most once per creation, after a pop exit or when
                        // isLastController holds. The released flag blocks a second onDestroy.
                        if ((isPopExit || isLastController) && !released) {
                            release();
                        }
                    }

                    @Override
                    public void b(Controller changedController, ControllerChangeHandler changeHandler, ControllerChangeType newChangeType) {
                        isPopExit = newChangeType == ControllerChangeType.POP_EXIT;
                        boolean isDetachEventFromPopWithoutPush = changedController.d() == null;
                        // For a pop where d() is null, release happens as soon as the change
                        // starts. Other pops wait for the later callback.
                        if (isPopExit && isDetachEventFromPopWithoutPush && !released) {
                            release();
                        }
                    }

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
    }

    public static class RequestLifecycleListeners implements Lifecycle {
        /**
         * Weak keys let listeners be collected without explicit removal. Iteration order is
         * unspecified.
         */
        private final Set<LifecycleListener> listeners = Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
        private boolean isStopped;
        private boolean isDestroyed;

        @Override
        public void a(LifecycleListener listener) {
            listeners.add(listener);

            if (isDestroyed) {
                listener.e();
            } else if (isStopped) {
                listener.c();
            } else {
                listener.d();
            }
        }

        @Override
        public void b(LifecycleListener listener) {
            listeners.remove(listener);
        }

        void onStop() {
            isStopped = true;
            for (LifecycleListener lifecycleListener : listeners) {
                lifecycleListener.c();
            }
        }

        void onStart() {
            isStopped = false;
            for (LifecycleListener lifecycleListener : listeners) {
                lifecycleListener.d();
            }
        }

        void onDestroy() {
            isDestroyed = true;
            for (LifecycleListener lifecycleListener : listeners) {
                lifecycleListener.e();
            }
        }
    }
}
