package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Una opción de menú.
 *
 * @property label Texto visible de la opción.
 * @property onClick Se invoca al confirmar esta opción.
 * @property selected Marca la opción como seleccionada.
 * @property enabled Si es `false`, la opción aparece deshabilitada.
 * @property icon Icono de la izquierda (opcional).
 * @property trailingIcon Icono de la derecha (opcional).
 * @property subtitle Texto secundario bajo la etiqueta (opcional).
 */
data class AppMenuOption(
    val label: String,
    val onClick: () -> Unit,
    val selected: Boolean = false,
    val enabled: Boolean = true,
    val icon: ImageVector? = null,
    val trailingIcon: ImageVector? = null,
    val subtitle: String? = null,
    val tooltip: String? = null,
)
