/*
 * Holds per-action flags; each defaults to false except compartirHabilitado and puedeCambiaria, so
 * a bare instance enables only those two.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class PermisosAccionesVenta(
    val puedeAnular: Boolean = false,
    val puedeDevolver: Boolean = false,
    val puedeReasignarCliente: Boolean = false,
    val puedeMarcarIncobrable: Boolean = false,
    val compartirHabilitado: Boolean = true,
    val puedeCertificar: Boolean = false,
    val puedeCambiaria: Boolean = true,
    val puedeCompartirDocumento: Boolean = false
)
