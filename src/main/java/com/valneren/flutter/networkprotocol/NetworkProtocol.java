/*
 * Contract for a network backend: five void operations, each taking one NetworkParam.
 */
package com.valneren.flutter.networkprotocol;

public interface NetworkProtocol {

    void send(NetworkParam params);

    void getCommonParams(NetworkParam params);

    void postMultiPart(NetworkParam params);

    void getFilePath(NetworkParam params);

    void downloadFile(NetworkParam params);

}
