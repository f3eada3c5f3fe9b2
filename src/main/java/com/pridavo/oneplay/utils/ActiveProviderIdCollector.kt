/*
 * Receives providers and forwards each one's id to the wrapped collector, passing null on when the
 * provider is null.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveProviderIdCollector(
  private val collector: FlowCollector<String?>,
) : FlowCollector<CustomProvider?> {
  override suspend fun emit(value: CustomProvider?) {
    collector.emit(value?.id)
  }
}
