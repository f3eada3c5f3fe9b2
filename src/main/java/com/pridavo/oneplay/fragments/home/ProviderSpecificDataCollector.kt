/*
 * Pushes each ProviderSpecificData it receives into the model's _providerSpecificData, replacing
 * the previous value.
 */
package com.pridavo.oneplay.fragments.home

import kotlinx.coroutines.flow.FlowCollector

internal class ProviderSpecificDataCollector(
    private val model: HomeViewModel
) : FlowCollector<HomeViewModel.ProviderSpecificData> {
        override suspend fun emit(value: HomeViewModel.ProviderSpecificData) {
            model._providerSpecificData.value = value
        }
    }
