package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain.ModoImportacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Composable
private fun CampoPorcentaje(valor: String, etiqueta: String, error: Boolean, onCambio: (String) -> Unit) {
    // The decimal keyboard is just a hint and the raw text goes to onCambio unparsed. The caller
    // must validate it and set error.
    AppTextField(
        value = valor,
        onValueChange = onCambio,
        label = etiqueta,
        isError = error,
        modifier = Modifier.width(96.dp),
        suffix = { AppText("%") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        textAlign = TextAlign.End,
    )
}

/**
 * The when has no else branch, so adding a ModoImportacion value will not compile until it gets a
 * title here.
 */
private fun tituloModo(modo: ModoImportacion): String = when (modo) {
    ModoImportacion.COMPRA -> "Crear productos"
    ModoImportacion.CATALOGO_INICIAL -> "Catálogo inicial con existencias"
}

/** Pregunta qué es el archivo (catálogo vs compra). */
@Composable
private fun PropositoArchivo(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier.padding(bottom = Dimens.spaceMedium),
    ) {
        AppText("¿Para qué es este archivo?", style = AppTheme.typography.titleSmall, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
        // Selection comes only from state.modo, and the enum has two values, so exactly one card
        // shows as chosen. A click only asks the view model to change the mode.
        OpcionModo(
            titulo = tituloModo(ModoImportacion.COMPRA),
            descripcion = "Solo da de alta los productos. Las existencias entran después con una compra.",
            elegida = state.modo == ModoImportacion.COMPRA,
            onClick = { vm.elegirModo(ModoImportacion.COMPRA) },
        )
        OpcionModo(
            titulo = tituloModo(ModoImportacion.CATALOGO_INICIAL),
            descripcion = "También carga lo que ya hay en la tienda. Pide existencia y costo.",
            elegida = state.modo == ModoImportacion.CATALOGO_INICIAL,
            onClick = { vm.elegirModo(ModoImportacion.CATALOGO_INICIAL) },
        )
    }
}

@Composable
private fun OpcionModo(titulo: String, descripcion: String, elegida: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Full width keeps both option cards the same size whatever their text length.
    AppSelectableCard(selected = elegida, onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        AppText(titulo, style = AppTheme.typography.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
        AppText(descripcion, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
    }
}
