/*
 * Runs the Initializer classes listed in a Bundle, once each and dependencies first, and keeps the
 * object each one creates. getInstance gives one shared manager built on the application context.
 * discoverInitializers picks the classes whose Bundle value equals the androidx_startup string and
 * passes each to initialize, which walks their dependencies depth-first. components caches results
 * by class, so a class shared by several initializers is created only once. The visiting set
 * passed down the recursion detects cycles.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.dahai.browser.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tracing.TraceCompat;

public final class StartupManager
{
    public static final Object lock = new Object();
    public static volatile StartupManager instance;
    public final Context context;
    public final HashSet<Class<?>> initializers;
    public final HashMap<Class<?>, Object> components;

    public StartupManager(Context paramContext)
    {
        this.context = paramContext.getApplicationContext();
        this.initializers = new HashSet<>();
        this.components = new HashMap<>();
    }

    public static StartupManager getInstance(Context paramContext)
    {
        // Double-checked locking. The volatile field lets the unlocked check see a fully built
        // instance, and the second check under the lock stops two threads from each creating one.
        if (instance == null)
            synchronized (lock)
            {
                if (instance == null)
                    instance = new StartupManager(paramContext);
            }
        return instance;
    }

    public final Object initialize(Class<?> paramClass, HashSet<Class<?>> paramHashSet)
    {
        boolean bool = TraceCompat.isEnabled();
        Object localObject;
        try
        {
            if (bool)
                Trace.beginSection(paramClass.getSimpleName());
            // paramHashSet holds the classes on the current dependency path, so meeting one of
            // them again means a cycle.
            if (paramHashSet.contains(paramClass))
            {
                String str = String.format("Cannot initialize %s. Cycle detected.", paramClass.getName());
                throw new IllegalStateException(str);
            }
            if (!this.components.containsKey(paramClass))
            {
                paramHashSet.add(paramClass);
                try
                {
                    // Needs a no-argument constructor. Any failure here, in a dependency or in
                    // create is wrapped in StartupException, so a cycle nests. With A needing B
                    // and B needing A, initialize(A) reaches A again inside B, and the
                    // IllegalStateException comes out wrapped once by B's call and again by A's.
                    Initializer localInitializer = (Initializer) paramClass.getDeclaredConstructor().newInstance();
                    List localList = localInitializer.dependencies();
                    if (!localList.isEmpty())
                    {
                        for (Class localClass : (List<Class>) localList)
                        {
                            if (!this.components.containsKey(localClass))
                                initialize(localClass, paramHashSet);
                        }
                    }
                    localObject = localInitializer.create(this.context);
                    // The class leaves the path only on success and is then cached, so later
                    // requests return the same object.
                    paramHashSet.remove(paramClass);
                    this.components.put(paramClass, localObject);
                }
                catch (Throwable localThrowable)
                {
                    throw new StartupException(localThrowable);
                }
            }
            else
            {
                localObject = this.components.get(paramClass);
            }
        }
        finally
        {
            Trace.endSection();
        }
        return localObject;
    }

    public final void discoverInitializers(Bundle paramBundle)
    {
        String str = this.context.getString(R.string.androidx_startup);
        // A null bundle registers and runs nothing.
        if (paramBundle != null)
        {
            try
            {
                HashSet<Class<?>> localHashSet = new HashSet<>();
                // Keys are class names. Only classes whose value equals the resource string and
                // that implement Initializer are kept.
                for (String localObject : paramBundle.keySet())
                {
                    if (str.equals(paramBundle.getString(localObject, null)))
                    {
                        Class<Initializer> localClass1 = Initializer.class;
                        Class<?> localClass = Class.forName(localObject);
                        if (localClass1.isAssignableFrom(localClass))
                            this.initializers.add(localClass);
                    }
                }
                // One visiting set serves every top-level call. After each success it is empty
                // again, because each class leaves it once created.
                for (Class<?> localClass2 : this.initializers)
                    initialize(localClass2, localHashSet);
            }
            catch (ClassNotFoundException localClassNotFoundException)
            {
                throw new StartupException(localClassNotFoundException);
            }
        }
    }
}
