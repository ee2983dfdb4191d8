package com.example.nagoya.stubserver;

/** Part of the stand-in API server: registers every area's endpoints. */
final class Endpoints {

    static void register(StubServer server) {
        AccountEndpoints.register(server);
        ShopEndpoints.register(server);
        OrderEndpoints.register(server);
        FarmEndpoints.register(server);
    }
}
