/*
 * Pairs a client builder with the fixed API name "ClientTelemetry.API" and declares the contracts
 * around it. Client describes a connectable remote service, the option interfaces carry an account
 * or a signed-in account, and ClientBuilder is the base for building clients. buildClientLegacy
 * forwards to buildClient, so overriding buildClient covers both entry points.
 */
package client.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import common.BaseClient;
import common.ClientSettings;
import common.RemoteService;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;
import connection.ServiceCallbacks;

import feature.Feature;

import telemetry.TelemetryClientBuilder;

import java.util.Set;

public final class ClientBuilderHolder<O extends ClientBuilderHolder.Options> {
    public final ClientBuilder<?, O> clientBuilder;
    public final String apiName;

    /**
     * Methods a built client exposes: connection state, scopes, version and feature data, service
     * endpoint names and the remote service hookup.
     */
    public interface Client {
        boolean isConnected();

        Set<Scope> getScopes();

        void connect(BaseClient.ConnectListener callbacks);

        void setPackageName(String packageName);

        boolean isConnecting();

        int getMinApkVersion();

        boolean requiresAccount();

        Feature[] getAvailableFeatures();

        String getEndpointPackageName();

        String getStartServiceAction();

        void getRemoteService(RemoteService service, Set<Scope> scopes);

        boolean requiresSignIn();

        void getServiceCallbacks(ServiceCallbacks callbacks);
    }

    public static class ApiBase<C> {
    }

    public ClientBuilderHolder(TelemetryClientBuilder builder, ApiBuilder<?> apiBuilder) {
        this.apiName = "ClientTelemetry.API";
        // The cast goes through raw ClientBuilder, so at runtime the only check is that builder is
        // a ClientBuilder; its type arguments go unchecked.
        this.clientBuilder = (ClientBuilder<?, O>) (ClientBuilder) builder;
    }

    public static final class ApiBuilder<C extends Client> extends ApiBase<C> {
    }

    public interface Options {
        public interface AccountOptions extends Options {
            Account getAccount();
        }

        public interface SignInOptions extends Options {
            GoogleSignInAccount getGoogleSignInAccount();
        }

    }

    public static abstract class ClientBuilderBase<T, O> {
    }

    public static abstract class ClientBuilder<T extends Client, O> extends ClientBuilderBase<T, O> {
        @Deprecated
        public Client buildClientLegacy(Context context, Looper looper, ClientSettings clientSettings, Options options, LegacyApi.LegacyApiListener listener, LegacyApi.LegacyApiCallbacks callbacks) {
            return buildClient(context, looper, clientSettings, options, listener, callbacks);
        }

        /**
         * This default throws UnsupportedOperationException, so a subclass that overrides neither
         * build method fails on the first build.
         */
        public Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Options options, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
            throw new UnsupportedOperationException("buildClient must be implemented");
        }
    }
}
