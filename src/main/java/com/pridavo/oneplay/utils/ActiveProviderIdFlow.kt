/*
 * Turns a flow of providers into a flow of their ids by wrapping each downstream collector.
 */
package com.pridavo.oneplay.utils

import com.pridavo.oneplay.data.datastore.CustomProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActiveProviderIdFlow(
  private val flow: Flow<CustomProvider?>,
) : Flow<String?> {
  override suspend fun collect(
    collector: FlowCollector<String?>,
  ) {
    // Every collect call collects the source flow again, and nothing is cached between
    // collections.
    flow.collect(ActiveProviderIdCollector(collector))
  }
}
