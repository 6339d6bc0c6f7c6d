package com.gartadex.TiendaAppSaaS.feature.ventas.ui
// TEMPORARY (helper-L build check only) — delete before reporting
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
@Composable fun SubtleTag(text: String, bg: Color, fg: Color) {}
fun formatFechaLarga(iso: String?): String = iso.orEmpty()
