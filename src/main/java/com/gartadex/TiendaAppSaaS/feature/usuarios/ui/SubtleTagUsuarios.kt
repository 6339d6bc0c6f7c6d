package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag

/** Etiqueta con nombres `backgroundColor`/`textColor`, como la llama la tabla de usuarios. */
@Composable
internal fun SubtleTag(text: String, backgroundColor: Color, textColor: Color) =
    SubtleTag(text = text, containerColor = backgroundColor, contentColor = textColor)
