/*
 * Fans out input-method lifecycle, key, selection and candidate events to registered plugins.
 * Plugins are kept in two structures: a key-to-plugin map used for lookup, and per-event-id lists
 * filled by register and addPlus, so a plugin receives only the ids it was added for. Each public
 * on* method packs its arguments into a Message and posts it to handler, then returns at once.
 * Later, on the handler's thread, HandlerCallback unpacks the message and a dispatchEvent* method
 * calls each listed plugin in list order while holding that list's lock. getContext returns null
 * until init runs, and getPlusConnector until init or setPlusConnector runs.
 */
package com.talrabex.android.input.riyu.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.obdanor.simeji.keyboard.Keyboard;
import jp.obdanor.simeji.keyboard.SimejiKeyboardView;
import jp.co.cymera.openwnn.WnnEngine;
import jp.co.cymera.openwnn.WnnWord;

/**
 * プラグインを管理するクラスです.
 * 主にプラグインの登録と管理を行います.
 * また, onCreate,onDestroyなどのイベントを各プラグインに送ります.
 */
public abstract class AbstractPlusManager implements IPlusManager {

    /**
     * Null until init runs; init stores the argument's application context rather than the
     * argument itself.
     */
    private Context context;
    /**
     * Set by init or setPlusConnector, whichever ran last; null before either.
     */
    private IPlusConnector plusConnector;

    // イベントID(ビットフラグ)ごとのプラグイン一覧
    private SparseArray<List<IPlus>> pluses = new SparseArray<List<IPlus>>();

    /**
     * Key-to-plugin registry read by getPlus and getPluses. The synchronized wrapper makes single
     * put, get and remove calls from different threads atomic. Keys come from IPlus.getKey, so
     * plugins with equal keys share one slot.
     */
    private Map<String, IPlus> plusSet = Collections.synchronizedMap(new HashMap<String, IPlus>());

    /**
     * Target of every posted event: the thread that owns its Looper runs all plugin callbacks. It
     * must be non-null before any on* method is called, or obtainMessage throws a
     * NullPointerException.
     */
    private Handler handler;

    protected AbstractPlusManager() {
        // Every event's list exists before any dispatch, so pluses is not changed while events
        // are delivered.
        for (int eventId : new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096,
                8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152}) {
            pluses.put(eventId, new ArrayList<IPlus>());
        }
        // Comparing the main Looper with this thread's Looper tells whether the constructor runs
        // on the main thread. myLooper is null on a thread that never called Looper.prepare, so
        // such a thread takes the else branch.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // このオブジェクトがメインスレッドで生成されたか調べる
            // メインスレッドの場合はイベント配信用のスレッドを別に立てる
            final CountDownLatch ready = new CountDownLatch(1);
            // Worker thread that owns a fresh Looper; all plugin callbacks then run there, off the
            // main thread, one message at a time.
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    // This assignment runs on the new thread; the constructor waits for it
                    // before returning.
                    handler = new Handler(Looper.myLooper(), new HandlerCallback());
                    ready.countDown();
                    // loop blocks for the life of this thread, handling posted messages in the
                    // order they were queued.
                    Looper.loop();
                }
            }).start();
            try {
                // Waiting for countDown ensures handler is assigned and visible to this thread
                // before the constructor returns, since a countDown happens-before a successful
                // await returns.
                ready.await();
            } catch (InterruptedException e) {
                // Restores the interrupt status that await cleared. The constructor may then
                // return with handler still null, which init checks for.
                Thread.currentThread().interrupt();
            }
        } else {
            // Off the main thread the manager uses the constructing thread's own Looper, so that
            // thread must have called Looper.prepare. Callbacks then run on it whenever its loop
            // handles the messages.
            handler = new Handler(Looper.myLooper(), new HandlerCallback());
        }
    }

    @Override
    public void init(Context context, IPlusConnector plusConnector) {
        // Only the application context is kept, so no reference to the caller's own context object
        // is held.
        this.context = context.getApplicationContext();
        this.plusConnector = plusConnector;
        // Covers the case where the constructor was interrupted before handler was assigned.
        if(handler == null) {
            // The one-argument Handler constructor binds to the Looper of the thread calling init,
            // so callbacks then run on that thread.
            handler = new Handler(new HandlerCallback());
        }
    }

    @Override
    public IPlusConnector getPlusConnector() {
        return plusConnector;
    }

    @Override
    public void setPlusConnector(IPlusConnector plusConnector) {
        this.plusConnector = plusConnector;
    }

    @Override
    public void register(IPlus plus) {
        // Unlike register(plus, eventFilter), this put replaces any plugin already stored under
        // the same key.
        plusSet.put(plus.getKey(), plus);
        // 全イベントに登録する
        addPlus(plus, 524288);
        addPlus(plus, 65536);
        addPlus(plus, 1);
        addPlus(plus, 8);
        addPlus(plus, 4);
        addPlus(plus, 2);
        addPlus(plus, 4096);
        addPlus(plus, 16384);
        addPlus(plus, 8192);
        addPlus(plus, 512);
        addPlus(plus, 2048);
        addPlus(plus, 1024);
        addPlus(plus, 64);
        addPlus(plus, 256);
        addPlus(plus, 128);
        addPlus(plus, 1048576);
        addPlus(plus, 262144);
        addPlus(plus, 32);
        addPlus(plus, 16);
        addPlus(plus, 131072);
        addPlus(plus, 32768);
        addPlus(plus, 2097152);
        // onRegister is called only after the plugin is in all 22 event lists. Registering again
        // calls it again, even though addPlus skips lists that already hold the plugin.
        plus.onRegister();
    }

    @Override
    public void register(IPlus plus, int eventFilter) {
        // Keeps the first plugin stored under a key. A later plugin with the same key is still
        // added to the event lists, but getPlus keeps returning the earlier one.
        if(!plusSet.containsKey(plus.getKey())) {
            plusSet.put(plus.getKey(), plus);
        }
        // With EVENT_FILTER_NONE the plugin is only recorded in plusSet and notified through
        // onRegister; it joins no event list.
        if(eventFilter == EVENT_FILTER_NONE) {
            plus.onRegister();
            return ;
        }
        // Each set bit among the 22 powers of two from 1 to 2097152 adds the plugin to that id's
        // list, and other bits are ignored. For example, a filter of 9 (1 | 8) that is not
        // EVENT_FILTER_NONE adds it to lists 1 and 8 only. Every tested bit is below 2^31, so a
        // set bit always gives a positive AND and the > 0 test is enough.
        if((eventFilter & 1) > 0) {
            addPlus(plus, 1);
        }
        if((eventFilter & 2) > 0) {
            addPlus(plus, 2);
        }
        if((eventFilter & 4) > 0) {
            addPlus(plus, 4);
        }
        if((eventFilter & 8) > 0) {
            addPlus(plus, 8);
        }
        if((eventFilter & 64) > 0) {
            addPlus(plus, 64);
        }
        if((eventFilter & 128) > 0) {
            addPlus(plus, 128);
        }
        if((eventFilter & 512) > 0) {
            addPlus(plus, 512);
        }
        if((eventFilter & 1024) > 0) {
            addPlus(plus, 1024);
        }
        if((eventFilter & 2048) > 0) {
            addPlus(plus, 2048);
        }
        if((eventFilter & 256) > 0) {
            addPlus(plus, 256);
        }
        if((eventFilter & 4096) > 0) {
            addPlus(plus, 4096);
        }
        if((eventFilter & 8192) > 0) {
            addPlus(plus, 8192);
        }
        if((eventFilter & 16384) > 0) {
            addPlus(plus, 16384);
        }
        if((eventFilter & 32768) > 0) {
            addPlus(plus, 32768);
        }
        if((eventFilter & 65536) > 0) {
            addPlus(plus, 65536);
        }
        if((eventFilter & 32) > 0) {
            addPlus(plus, 32);
        }
        if((eventFilter & 16) > 0) {
            addPlus(plus, 16);
        }
        if((eventFilter & 131072) > 0) {
            addPlus(plus, 131072);
        }
        if((eventFilter & 262144) > 0) {
            addPlus(plus, 262144);
        }
        if((eventFilter & 524288) > 0) {
            addPlus(plus, 524288);
        }
        if((eventFilter & 1048576) > 0) {
            addPlus(plus, 1048576);
        }
        if((eventFilter & 2097152) > 0) {
            addPlus(plus, 2097152);
        }
        // Registering again with a wider filter adds only the new ids, since addPlus skips lists
        // already holding the plugin, and calls onRegister once more.
        plus.onRegister();
    }

    /**
     * Each event's list is created in the constructor, or on first use for any other id. contains
     * keeps a plus in a list at most once, so registering again does not duplicate deliveries.
     * Plugins are called in registration order.
     */
    private void addPlus(IPlus plus, int eventId) {
        // SparseArray.get returns null for an id the constructor did not create, which triggers
        // the list creation below.
        List<IPlus> plusList = pluses.get(eventId);
        if(plusList == null) {
            plusList = new ArrayList<IPlus>();
            pluses.put(eventId, plusList);
        }
        if(!plusList.contains(plus)) {
            synchronized (plusList) {
                plusList.add(plus);
            }
        }
    }

    @Override
    public void unregister(IPlus plus) {
        // Removal is by key, so whichever plugin is currently stored under this key leaves
        // plusSet.
        plusSet.remove(plus.getKey());
        int size = pluses.size();
        // Walks every list, including ones created after construction, because the ids a plugin
        // joined are not recorded anywhere else. Each removal takes the list's lock, so on another
        // thread it waits until any delivery iterating that list has finished.
        for(int i=0; i< size; i++) {
            List<IPlus> plusList = pluses.valueAt(i);
            synchronized (plusList) {
                plusList.remove(plus);
            }
        }
        // onUnregister is called even if the plugin was never registered.
        plus.onUnregister();
    }

    @Override
    public void onCandidateWordSelected(WnnWord word) {
        // Every on* method follows this pattern: obtainMessage takes a recycled Message with what
        // set to the event constant, arguments go into obj (and arg1), and sendToTarget queues it
        // on handler's Looper. The caller returns before any plugin runs, and HandlerCallback
        // reads the fields back under the same event constant.
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_CANDIDATE_WORD_SELECTED);
        msg.obj = word;
        msg.sendToTarget();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_CONFIGURATION_CHANGED);
        msg.obj = newConfig;
        msg.sendToTarget();
    }

    @Override
    public void onCreate() {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_CREATE);
        msg.sendToTarget();
    }

    @Override
    public void onCreateCandidatesView(View view) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_CREATE_CANDIDATES_VIEW);
        msg.obj = view;
        msg.sendToTarget();
    }

    @Override
    public void onCreateInputView(View view) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_CREATE_INPUT_VIEW);
        msg.obj = view;
        msg.sendToTarget();
    }

    @Override
    public void onDestroy() {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_DESTROY);
        msg.sendToTarget();
    }

    @Override
    public void onFinishCandidatesView() {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_FINISH_CANDIDATES_VIEW);
        msg.sendToTarget();
    }

    @Override
    public void onFinishInput() {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_FINISH_INPUT);
        msg.sendToTarget();
    }

    @Override
    public void onFinishInputView() {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_FINISH_INPUT_VIEW);
        msg.sendToTarget();
    }

    @Override
    public void onKeyboardKeyDown(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_KEYBOARD_KEY_DOWN);
        // Two arguments travel in an Object[] whose order, view then key, must match the index
        // casts in HandlerCallback.
        msg.obj = new Object[]{keyboardView, key};
        msg.sendToTarget();
    }

    @Override
    public void onKeyboardKeyLongPress(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_KEYBOARD_KEY_LONG_PRESS);
        msg.obj = new Object[]{keyboardView, key};
        msg.sendToTarget();
    }

    @Override
    public void onKeyboardKeyUp(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_KEYBOARD_KEY_UP);
        msg.obj = new Object[]{keyboardView, key};
        msg.sendToTarget();
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_KEY_DOWN);
        msg.obj = event;
        // The key code travels in the int field arg1, while obj carries the KeyEvent.
        msg.arg1 = keyCode;
        msg.sendToTarget();
    }

    @Override
    public void onKeyLongPress(int keyCode, KeyEvent event) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_KEY_LONG_PRESS);
        msg.obj = event;
        msg.arg1 = keyCode;
        msg.sendToTarget();
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_KEY_UP);
        msg.obj = event;
        msg.arg1 = keyCode;
        msg.sendToTarget();
    }

    @Override
    public void onPlusClicked(ILauchable launcher) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_PLUS_CLICKED);
        msg.obj = launcher;
        msg.sendToTarget();
    }

    @Override
    public void onResizeWindow() {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_RESIZE_WINDOW);
        msg.sendToTarget();
    }

    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_START_INPUT);
        // restarting is autoboxed to Boolean here and unboxed by the (Boolean) cast when the
        // message is handled.
        msg.obj = new Object[]{editorInfo, restarting};
        msg.sendToTarget();
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_START_INPUT_VIEW);
        msg.obj = new Object[]{editorInfo, restarting};
        msg.sendToTarget();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_UPDATE_SELECTION);
        // The six ints are boxed to Integer in this order, and HandlerCallback reads indices 0 to
        // 5 in the same order, so any reordering here must be mirrored there.
        msg.obj = new Object[]{oldSelStart, oldSelEnd,
                newSelStart, newSelEnd, candidatesStart, candidatesEnd};
        msg.sendToTarget();
    }

    @Override
    public void onUpdateTheme() {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_UPDATE_THEME);
        msg.sendToTarget();
    }

    @Override
    public void onLearnedCandidateWord(WnnEngine engine, WnnWord word) {
        Message msg = handler.obtainMessage(EVENT_FILTER_ON_LEARNED_CANDIDATE_WORD);
        msg.obj = new Object[]{engine, word};
        msg.sendToTarget();
    }

    private class HandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on handler's thread. msg.what selects the event, and a value matching no case
            // is ignored. Each case's casts must match what the posting method stored, or a
            // ClassCastException is thrown on this thread.
            switch(msg.what) {
            case EVENT_FILTER_ON_CANDIDATE_WORD_SELECTED:
                dispatchEventOnCandidateWordSelected((WnnWord)msg.obj);
                break;
            case EVENT_FILTER_ON_CONFIGURATION_CHANGED:
                dispatchEventOnConfigurationChanged((Configuration)msg.obj);
                break;
            case EVENT_FILTER_ON_CREATE:
                dispatchEventOnCreate();
                break;
            case EVENT_FILTER_ON_CREATE_CANDIDATES_VIEW:
                dispatchEventOnCreateCandidatesView((View)msg.obj);
                break;
            case EVENT_FILTER_ON_CREATE_INPUT_VIEW:
                dispatchEventOnCreateInputView((View)msg.obj);
                break;
            case EVENT_FILTER_ON_DESTROY:
                dispatchEventOnDestroy();
                break;
            case EVENT_FILTER_ON_FINISH_CANDIDATES_VIEW:
                dispatchEventOnFinishCandidatesView();
                break;
            case EVENT_FILTER_ON_FINISH_INPUT:
                dispatchEventOnFinishInput();
                break;
            case EVENT_FILTER_ON_FINISH_INPUT_VIEW:
                dispatchEventOnFinishInputView();
                break;
            case EVENT_FILTER_ON_KEYBOARD_KEY_DOWN:
                dispatchEventOnKeyboardKeyDown((SimejiKeyboardView)((Object[])msg.obj)[0], (Keyboard.Key)((Object[])msg.obj)[1]);
                break;
            case EVENT_FILTER_ON_KEYBOARD_KEY_LONG_PRESS:
                dispatchEventOnKeyboardKeyLongPress((SimejiKeyboardView)((Object[])msg.obj)[0], (Keyboard.Key)((Object[])msg.obj)[1]);
                break;
            case EVENT_FILTER_ON_KEYBOARD_KEY_UP:
                dispatchEventOnKeyboardKeyUp((SimejiKeyboardView)((Object[])msg.obj)[0], (Keyboard.Key)((Object[])msg.obj)[1]);
                break;
            case EVENT_FILTER_ON_KEY_DOWN:
                dispatchEventOnKeyDown(msg.arg1, (KeyEvent)msg.obj);
                break;
            case EVENT_FILTER_ON_KEY_LONG_PRESS:
                dispatchEventOnKeyLongPress(msg.arg1, (KeyEvent)msg.obj);
                break;
            case EVENT_FILTER_ON_KEY_UP:
                dispatchEventOnKeyUp(msg.arg1, (KeyEvent)msg.obj);
                break;
            case EVENT_FILTER_ON_PLUS_CLICKED:
                dispatchEventOnPlusClicked((ILauchable)msg.obj);
                break;
            case EVENT_FILTER_ON_RESIZE_WINDOW:
                dispatchEventOnResizeWindow();
                break;
            case EVENT_FILTER_ON_START_INPUT:
                // Unboxing the Boolean passes a primitive to dispatchEventOnStartInput.
                dispatchEventOnStartInput((EditorInfo)((Object[])msg.obj)[0], (Boolean)((Object[])msg.obj)[1]);
                break;
            case EVENT_FILTER_ON_START_INPUT_VIEW:
                dispatchEventOnStartInputView((EditorInfo)((Object[])msg.obj)[0], (Boolean)((Object[])msg.obj)[1]);
                break;
            case EVENT_FILTER_ON_UPDATE_SELECTION:
                dispatchEventOnUpdateSelection((Integer)((Object[])msg.obj)[0], (Integer)((Object[])msg.obj)[1]
                        , (Integer)((Object[])msg.obj)[2], (Integer)((Object[])msg.obj)[3]
                        , (Integer)((Object[])msg.obj)[4], (Integer)((Object[])msg.obj)[5]);
                break;
            case EVENT_FILTER_ON_UPDATE_THEME:
                dispatchEventOnUpdateTheme();
                break;
            case EVENT_FILTER_ON_LEARNED_CANDIDATE_WORD:
                dispatchEventLearnedCandidateWord((WnnEngine)((Object[])msg.obj)[0], (WnnWord)((Object[])msg.obj)[1]);
                break;
            }
            // Returning false lets Handler also call its own handleMessage, which is empty for the
            // plain Handler created here.
            return false;
        }
    }

    private void dispatchEventOnCreate() {
        // pluses.get returns null if the constant's value is not an id created by the constructor
        // or addPlus; then no plugin is called.
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_CREATE);
        if(plusList != null) {
            // Holding the list's lock for the whole loop makes addPlus and unregister calls on
            // other threads wait until every plugin has returned.
            synchronized (plusList) {
                // size is read once, before the loop, so it counts the plugins listed when
                // delivery began.
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onCreate();
                }
            }
        }
    }

    private void dispatchEventOnCreateInputView(View view) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_CREATE_INPUT_VIEW);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onCreateInputView(view);
                }
            }
        }
    }

    private void dispatchEventOnCreateCandidatesView(View view) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_CREATE_CANDIDATES_VIEW);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onCreateCandidatesView(view);
                }
            }
        }
    }

    private void dispatchEventOnDestroy() {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_DESTROY);
        if(plusList != null) {
            synchronized (plusList) {
                // Iterates a copy taken under the lock. A plugin's onDestroy may call unregister
                // on this same thread, and because the lock is reentrant, that removal would
                // otherwise shift the indices being walked.
                List<IPlus> snapshot = new ArrayList<IPlus>(plusList);
                int size = snapshot.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = snapshot.get(i);
                    plus.onDestroy();
                }
            }
        }
    }

    private void dispatchEventOnKeyDown(int keyCode, KeyEvent event) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_KEY_DOWN);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onKeyDown(keyCode, event);
                }
            }
        }
    }

    private void dispatchEventOnKeyUp(int keyCode, KeyEvent event) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_KEY_UP);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onKeyUp(keyCode, event);
                }
            }
        }
    }

    /**
     * The key events sent to these plugins come from the keyboard view, while
     * dispatchEventOnKeyDown handles KeyEvent codes.
     */
    private void dispatchEventOnKeyboardKeyDown(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_KEYBOARD_KEY_DOWN);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onKeyboardKeyDown(keyboardView, key);
                }
            }
        }
    }

    private void dispatchEventOnKeyboardKeyUp(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_KEYBOARD_KEY_UP);
        if(plusList != null) {
            synchronized (plusList) {
                // Copies the list before iterating, as dispatchEventOnDestroy does, so removals
                // made from within onKeyboardKeyUp do not change the list being walked.
                List<IPlus> snapshot = new ArrayList<IPlus>(plusList);
                int size = snapshot.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = snapshot.get(i);
                    plus.onKeyboardKeyUp(keyboardView, key);
                }
            }
        }
    }

    private void dispatchEventOnKeyboardKeyLongPress(SimejiKeyboardView keyboardView, Keyboard.Key key) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_KEYBOARD_KEY_LONG_PRESS);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onKeyboardKeyLongPress(keyboardView, key);
                }
            }
        }
    }

    private void dispatchEventOnKeyLongPress(int keyCode, KeyEvent event) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_KEY_LONG_PRESS);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onKeyLongPress(keyCode, event);
                }
            }
        }
    }

    /**
     * Receives restarting already unboxed and passes the same EditorInfo instance to every plugin.
     */
    private void dispatchEventOnStartInput(EditorInfo editorInfo, boolean restarting) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_START_INPUT);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onStartInput(editorInfo, restarting);
                }
            }
        }
    }

    private void dispatchEventOnStartInputView(EditorInfo editorInfo, boolean restarting) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_START_INPUT_VIEW);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onStartInputView(editorInfo, restarting);
                }
            }
        }
    }

    private void dispatchEventOnFinishInputView() {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_FINISH_INPUT_VIEW);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onFinishInputView();
                }
            }
        }
    }

    private void dispatchEventOnFinishInput() {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_FINISH_INPUT);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onFinishInput();
                }
            }
        }
    }

    private void dispatchEventOnFinishCandidatesView() {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_FINISH_CANDIDATES_VIEW);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onFinishCandidatesView();
                }
            }
        }
    }

    private void dispatchEventOnUpdateTheme() {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_UPDATE_THEME);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onUpdateTheme();
                }
            }
        }
    }

    private void dispatchEventOnConfigurationChanged(Configuration newConfig) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_CONFIGURATION_CHANGED);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    /**
     * Receives the six values already unboxed by HandlerCallback and passes them to each plugin
     * unchanged.
     */
    private void dispatchEventOnUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_UPDATE_SELECTION);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
                }
            }
        }
    }

    private void dispatchEventOnResizeWindow() {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_RESIZE_WINDOW);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onResizeWindow();
                }
            }
        }
    }

    private void dispatchEventOnCandidateWordSelected(WnnWord word) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_CANDIDATE_WORD_SELECTED);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onCandidateWordSelected(word);
                }
            }
        }
    }

    private void dispatchEventOnPlusClicked(ILauchable launcher) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_PLUS_CLICKED);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onPlusClicked(launcher);
                }
            }
        }
    }

    /**
     * Every plugin receives the same engine and word instances, in the order they were added to
     * this event's list.
     */
    private void dispatchEventLearnedCandidateWord(WnnEngine engine, WnnWord word) {
        List<IPlus> plusList = pluses.get(EVENT_FILTER_ON_LEARNED_CANDIDATE_WORD);
        if(plusList != null) {
            synchronized (plusList) {
                int size = plusList.size();
                for(int i=0; i < size; i++) {
                    IPlus plus = plusList.get(i);
                    plus.onLearnedCandidateWord(engine, word);
                }
            }
        }
    }

    @Override
    public List<IPlus> getPluses() {
        // Returns a new list built from plusSet's values, so callers can change it freely. Its
        // order follows the hash map rather than registration order, and it holds one plugin per
        // key.
        return new ArrayList<IPlus>(plusSet.values());
    }

    @Override
    public Context getContext() {
        // Null until init runs.
        return context;
    }

    @Override
    public IPlus getPlus(String key) {
        // Looks up by key only, so a plugin registered through register(plus, eventFilter) under a
        // key already in use is not returned here.
        return plusSet.get(key);
    }

}
