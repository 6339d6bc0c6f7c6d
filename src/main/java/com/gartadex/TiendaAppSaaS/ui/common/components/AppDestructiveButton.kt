package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Piezas del sistema de diseño que llaman las pantallas de administración (empleados) y que no
// existían en ninguna parte.

/** Tamaño del campo de texto. */
enum class TamanoInput { Compacto, Estandar }

/** Botón de acción destructiva con su texto. */
@Composable
fun AppDestructiveButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) =
    AppButton(onClick = onClick, modifier = modifier, enabled = enabled, destructive = true) { AppText(text) }
