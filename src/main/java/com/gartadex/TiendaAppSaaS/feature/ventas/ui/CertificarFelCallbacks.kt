/*
 * Groups the handlers for the FEL certification flow, from receptor entry and NIT lookup to
 * confirming or going back.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

/**
 * Every handler defaults to a no-op, so callers pass only the ones they need.
 */
data class CertificarFelCallbacks(
    val onReceptorModo: (FelReceptorModo) -> Unit = {},
    val onReceptorNit: (String) -> Unit = {},
    val onReceptorNombre: (String) -> Unit = {},
    val onReceptorCorreo: (String) -> Unit = {},
    val onConsultarNit: () -> Unit = {},
    val onConfirmar: (CertificarFelSeleccion) -> Unit = {},
    val onBack: () -> Unit = {}
)
