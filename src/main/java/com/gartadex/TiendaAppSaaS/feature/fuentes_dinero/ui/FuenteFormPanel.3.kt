package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Tasa de comisión por cobro POS, en %. */
@Composable
private fun ComisionPosField(
    form: FuenteFormState,
    enabled: Boolean,
    update: ((FuenteFormState) -> FuenteFormState) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Text is stored exactly as typed and never parsed here, so an empty or partial decimal
    // reaches the form state as is. A present error both marks the field and replaces the hint.
    AppTextField(
        value = form.porcentajeComision,
        onValueChange = { nuevo -> update { f -> f.copy(porcentajeComision = nuevo) } },
        modifier = modifier.fillMaxWidth(),
        label = "Comisión POS (%)",
        isError = form.porcentajeComisionError != null,
        assistiveText = form.porcentajeComisionError
            ?: "% que te descuenta el banco por cobros con tarjeta. Déjalo en 0 si esta cuenta es solo para transferencias.",
        enabled = enabled,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        textAlign = TextAlign.End,
    )
}

@Composable
private fun Campo(
    valor: String,
    onChange: (String) -> Unit,
    label: String,
    hint: String,
    error: String? = null,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
) {
    // A single-line field stays at one line; a multi-line one starts at 2 lines and grows to at
    // most 4. An error, when present, is shown in place of the hint.
    AppTextField(
        value = valor,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        label = label,
        isError = error != null,
        assistiveText = error ?: hint,
        enabled = enabled,
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 2,
        maxLines = if (singleLine) 1 else 4,
    )
}

@Composable
private fun Grupo(content: @Composable ColumnScope.() -> Unit) {
    // Clip comes before background so the tint follows the rounded shape, and padding comes after
    // so the tint also covers the inner margin.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        content()
    }
}
