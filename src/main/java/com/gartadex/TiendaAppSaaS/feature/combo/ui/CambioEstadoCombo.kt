/*
 * Names the two status changes a combo can undergo, BAJA or REACTIVAR.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

enum class CambioEstadoCombo { BAJA, REACTIVAR }
