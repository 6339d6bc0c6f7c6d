/*
 * Holds one composable lambda that shows SyncInfoBanner with fixed counts. Its syncing flag
 * changes from true to false once, 1500 ms after the lambda enters composition.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

import kotlinx.coroutines.delay

internal object ComposableSingletonsSyncInfoBanner{


    val lambdaSyncInfoBanner: @Composable () -> Unit = {
        var sincronizando by remember { mutableStateOf(true) }
        LaunchedEffect(Unit) {
            // Keyed on Unit, this effect does not restart on recomposition. If the lambda leaves
            // composition first, the delay is cancelled and the flag stays true.
            delay(1500)
            sincronizando = false
        }
        SyncInfoBanner(
            isSyncing = sincronizando,
            false,
            pendingSales = 5,
            pendingAdjustments = 1,
            localProductsCount = 3,
            cloudProductsCount = 5,
            showReconnectMessage = false,
            modifier = Modifier.padding(Dimens.spaceLarge),
        )
    }
}
