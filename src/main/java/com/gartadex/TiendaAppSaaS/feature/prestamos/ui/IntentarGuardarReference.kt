/*
 * Adapts PrestamosViewModel to a no-argument function that calls intentarGuardar.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

internal class IntentarGuardarReference(private val viewModel: PrestamosViewModel) : (() -> Unit) {
    override fun invoke() = viewModel.intentarGuardar()
}
