package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag

/** Etiqueta con nombres `label`/`container`/`content`, como la llaman las tablas de cajas. */
@Composable
internal fun SubtleTag(label: String, container: Color, content: Color) =
    SubtleTag(text = label, containerColor = container, contentColor = content)
