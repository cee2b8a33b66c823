// Stands in for the retrofit fork's Converter. The stand-in Retrofit converts bodies itself
// (String, TypedInput, else JSON through Gson), so a Factory adds nothing.
package com.bytedance.retrofit2;

public interface Converter<F, T> {
    abstract class Factory {
    }
}
