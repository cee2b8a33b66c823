// Stands in for the network lib's dispatcher.IRequest: a request's priority.
package com.bytedance.frameworks.baselib.network.dispatcher;

public interface IRequest {
    enum Priority { LOW }
}
