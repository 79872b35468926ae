package com.ixronor.partner.stubserver;

/** Registers every area's endpoints with the server. */
class Endpoints {

    static void registerAll(BackendServer server) {
        AccountEndpoints.register(server);
        HomeEndpoints.register(server);
        MatchmakingEndpoints.register(server);
        ShopEndpoints.register(server);
        WalletEndpoints.register(server);
        UserCenterEndpoints.register(server);
    }
}
