package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.ui.graphics.vector.ImageVector

/** Acción de la barra de herramientas del editor: icono, etiqueta, si está activa y qué hace. */
internal data class AccionHerramienta(
    val icono: ImageVector,
    val etiqueta: String,
    val seleccionado: Boolean,
    val onClick: () -> Unit,
)
