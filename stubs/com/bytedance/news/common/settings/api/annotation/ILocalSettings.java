// Stands in for the settings framework's ILocalSettings: marks a settings interface whose values the
// app itself writes.
package com.bytedance.news.common.settings.api.annotation;

public interface ILocalSettings {
}
