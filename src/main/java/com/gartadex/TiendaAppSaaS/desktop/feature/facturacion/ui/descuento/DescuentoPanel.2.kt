package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Full-width percentage input with right-aligned text.
@Composable
private fun CampoPorcentaje(valor: String, label: String, onChange: (String) -> Unit) {
    // Every edit is passed on unchanged, so parsing, non-numeric input and range checks are left
    // to the caller.
    AppTextField(value = valor, onValueChange = { t -> onChange(t) }, modifier = Modifier.fillMaxWidth(), label = label, textAlign = TextAlign.End)
}
