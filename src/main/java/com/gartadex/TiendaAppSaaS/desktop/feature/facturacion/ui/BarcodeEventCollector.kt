/*
 * Receives barcode scan events, sounds the scanner tone when one is given, and stores each event
 * in shared state so the banner shows the latest result.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.desktop.core.sonido.TonoEscaner

import kotlinx.coroutines.flow.FlowCollector

private class BarcodeEventCollector(
    private val tono: TonoEscaner?,
    private val scanBannerDelegate: MutableState<FacturacionEvent?>,
) : FlowCollector<FacturacionEvent> {
    override suspend fun emit(value: FacturacionEvent) {
        // True only for a found barcode; not-found and blocked scans both pass false.
        tono?.sonar(value is FacturacionEvent.BarcodeEncontrado)
        scanBannerDelegate.value = value
    }
}
