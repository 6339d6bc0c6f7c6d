package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel

/** Referencia a [AperturaCajaViewModel.reanudarCaja] sobre la caja dada. */
internal class ReanudarCaja(private val caja: AperturaCajaViewModel) : () -> Unit {
    /**
     * Every call resumes the box given at construction.
     */
    override fun invoke() { caja.reanudarCaja() }
}
