// Stand-in written for this project for the Sand cashier SDK's net helpers (cashier.sdk.core.lib).
package cashier.sdk.core.lib.net;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class HttpExecutor {
    public static final Executor executor = Executors.newCachedThreadPool();
}
