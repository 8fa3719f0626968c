package com.dalteto.dj.data;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.LruCache;

import com.dalteto.dj.api.ZedToken;
import com.dalteto.dj.core.Queue;
import com.dalteto.dj.events.ListOfQueueChangeEvent;
import com.dalteto.dj.events.QueueInfoChangedEvent;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Process-wide holder for the registered session. It keeps an LruCache of Queues in front of
 * QueueFactory and listens on EventBus for queue changes.
 */
public class QueueTerminal {
    private static final String TAG = "QueueTerminal";

    public static final String DEFAULT_UID_KEY = "_default_uid_key";
    private static final String DEFAULT_QUEUE_NAME = "Default Playlist";
    private static final String MSG_SESSION_NOT_REGISTERED = "Session Not Registered!";

    private static QueueTerminal session;

    /**
     * Returns null until registerSession has run. It only logs a stack trace and does not throw,
     * so callers must check isSessionRegistered or handle null.
     */
    public static QueueTerminal getSession() {
        if (session == null) {
            new Exception(MSG_SESSION_NOT_REGISTERED).printStackTrace();
        }
        return session;
    }

    /**
     * Only the first call creates the session. Tokens passed later are ignored.
     */
    public static void registerSession(ZedToken token) {
        if (session == null) {
            session = new QueueTerminal(token.context);
        }
    }

    /**
     * @return The Queue that should be chosen by Default if no Specification is provided. If no
     * stored Queue is found, a new one is created. Returns null if no session is registered.
     */
    @Nullable
    @WorkerThread
    public static Queue getDefaultQueue() {
        if (!isSessionRegistered()) return null;
        // Passed to getValue as the fallback uid. If no Queue is found for the resulting uid,
        // requestNew creates one under that uid and stores it as the default.
        final String defaultUid = UUID.randomUUID().toString();
        String uid = getSession().getFactory().getValue(DEFAULT_UID_KEY, defaultUid);

        Queue queue = getSession().getQueue(uid);
        return queue != null ? queue : requestNew(uid);
    }

    @WorkerThread
    public static void updateDefaultQueue(String uid) {
        // Precondition: a session must be registered. getSession() returns null otherwise and this
        // line throws NullPointerException.
        getSession().getFactory().updateValue(DEFAULT_UID_KEY, uid);
    }

    /**
     * Creates a new, empty Queue with a random uid and makes it the default Queue.
     * Returns null if no session is registered.
     */
    @WorkerThread
    public static Queue requestNew() {
        if (!isSessionRegistered()) return null;
        return requestNew(UUID.randomUUID().toString());
    }

    /**
     * Order: the row is inserted and the instance cached, so getQueue hands out this same
     * instance, the name is set on it, the uid is stored as default, and only then is
     * ListOfQueueChangeEvent posted.
     */
    private static Queue requestNew(String uid) {
        Queue queue = new Queue(uid);
        //create a new queue instance in db
        getSession().getFactory().insertQueue(uid);
        getSession().cache.put(uid, queue);
        queue.setName(DEFAULT_QUEUE_NAME);

        getSession().getFactory().updateValue(DEFAULT_UID_KEY, uid);
        EventBus.getDefault().post(new ListOfQueueChangeEvent());
        return queue;
    }

    public static boolean isSessionRegistered() {
        return session != null;
    }

    private Cache cache;
    private QueueFactory queueFactory;

    private QueueTerminal(Context context) {
        // an eighth of the available memory, in kilobytes
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
        cache = new Cache(cacheSize);
        queueFactory = new QueueFactory(context);

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Dropping the entry makes the next getQueue reload that Queue from the factory. A null uid
     * makes LruCache throw NullPointerException, which falls through to clearing the whole cache.
     */
    @Subscribe
    public void onQueueInfoChange(QueueInfoChangedEvent event) {
        //we check whether the changed queue exists in cache
        //if its in cache then we should update the cache entry
        //simplest solution is to clear the single queue cache
        try {
            if (cache.get(event.uid) != null) {
                cache.remove(event.uid);
            }
        } catch (Exception ex) {
            cache.evictAll();
        }
    }

    public void clearQueueCache() {
        cache.evictAll();
    }

    public QueueFactory getFactory() {
        return queueFactory;
    }

    /**
     * Cache-aside read. A null result from the factory is not cached, so an unknown uid reaches
     * the factory on every call.
     */
    @Nullable
    @WorkerThread
    public Queue getQueue(String uid) {
        Queue queue = cache.get(uid);
        if (queue == null) {
            queue = queueFactory.getQueue(uid);
            if (queue != null) {
                cache.put(uid, queue);
            }
        }
        return queue;
    }


    private class Cache extends LruCache<String, Queue> {
        /**
         * @param maxSize for caches that do not override {@link #sizeOf}, this is
         *                the maximum number of entries in the cache. For all other caches,
         *                this is the maximum sum of the sizes of the entries in this cache.
         */
        Cache(int maxSize) {
            super(maxSize);
        }
    }
}
