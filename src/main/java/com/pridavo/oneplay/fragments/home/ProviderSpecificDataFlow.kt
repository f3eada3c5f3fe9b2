/*
 * Combines the list flows and, once every source has emitted at least once, rebuilds
 * ProviderSpecificData whenever any source emits. Each result goes to the collector.
 */
package com.pridavo.oneplay.fragments.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

internal class ProviderSpecificDataFlow(
    private val flows: Array<Flow<List<*>>>,
    private val model: HomeViewModel,
    private val activeProviderId: String
) : Flow<HomeViewModel.ProviderSpecificData> {
        override suspend fun collect(collector: FlowCollector<HomeViewModel.ProviderSpecificData>) {
            // The spread keeps array order, and emitProviderSpecificData casts the lists by that
            // order.
            combineTransform(*flows) { lists ->
                emitProviderSpecificData(
                    lists = lists,
                    model = model,
                    activeProviderId = activeProviderId
                )
            }.collect(collector)
        }
    }
