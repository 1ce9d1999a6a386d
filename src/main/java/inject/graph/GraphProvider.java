/*
 * Builds a RequestManagerFactory from four providers, and separately walks a dependency map so
 * that each component is listed after its dependencies. The four-argument constructor fills the
 * fields with providers that get reads. The no-argument constructor fills them with a thread pool,
 * a p.ArrayMap2, an ArrayList and a HashSet. visitDependencies reads the p.ArrayMap2 as a map from
 * each component to its dependency list.
 */
package inject.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executor;

import m2.ConfigProvider;
import m2.RequestManagerFactory;
import n2.RequestQueue;
import o2.Cache;

public final class GraphProvider implements i2.Supplier {

    public final Object executorProvider;
    public final Object dependencyProvider;
    public final Object requestProvider;
    public final Object cacheProvider;

    public GraphProvider(f6.Provider executor, f6.Provider requestQueue, util.solver.Factory configProvider, f6.Provider cache) {
        this.executorProvider = executor;
        this.dependencyProvider = requestQueue;
        this.requestProvider = configProvider;
        this.cacheProvider = cache;
    }


    /**
     * Depth-first walk: visited collects components in post-order, and visiting holds the current
     * path. For A→B→C, visited becomes [C, B, A]. If C also lists A, then A is still in visiting
     * and the walk throws.
     */
    public final void visitDependencies(Object component, ArrayList visited, HashSet visiting) {
        if (visited.contains(component)) {
            return;
        }
        if (visiting.contains(component)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(component);
        ArrayList deps = (ArrayList)((p.ArrayMap2)this.dependencyProvider).getOrDefault(component, null);
        if (deps != null) {
            int size = deps.size();
            for (int i = 0; i < size; i++) {
                visitDependencies(deps.get(i), visited, visiting);
            }
        }
        visiting.remove(component);
        visited.add(component);
    }

    @Override
    public final Object get() {
        Executor executor = (Executor) ((f6.Provider) executorProvider).get();
        RequestQueue requestQueue = (RequestQueue) ((f6.Provider) dependencyProvider).get();
        ConfigProvider configProvider = (ConfigProvider) ((f6.Provider) requestProvider).get();
        Cache cache = (Cache) ((f6.Provider) cacheProvider).get();
        return new RequestManagerFactory(executor, requestQueue, configProvider, cache);
    }

    public GraphProvider() {
        this.executorProvider = new util.solver.ThreadPool(10, 1);
        this.dependencyProvider = new p.ArrayMap2();
        this.requestProvider = new ArrayList();
        this.cacheProvider = new HashSet();
    }
}
