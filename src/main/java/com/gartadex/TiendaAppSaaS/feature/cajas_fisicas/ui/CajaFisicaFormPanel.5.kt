package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Dropdown selector for a funding source; shows the error text below it when present.
@Composable
private fun SelectorFuente(
    label: String,
    seleccionada: Long?,
    fuentes: List<FuenteDineroComboResponse>,
    error: String?,
    enabled: Boolean,
    onElegir: (Long) -> Unit
) {
    // A null or unmatched id leaves the dropdown on the "Seleccionar..." placeholder with vacio
    // true. With duplicate ids the first match supplies the label.
    val actual = fuentes.firstOrNull { it.id == seleccionada }
    val texto = actual?.let { "${it.nombre} (${it.codigo})" }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        CampoDesplegable(
            label = label, valor = texto ?: "Seleccionar...", icono = AppIcons.accountBalance,
            error = error != null, enabled = enabled,
            opciones = fuentes.map { AppMenuOption(label = "${it.nombre}  ${it.codigo}", onClick = { onElegir(it.id) }, seleccionado = it.id == seleccionada) },
            vacio = texto == null
        )
        error?.let { AppText(text = it, color = AppTheme.colorScheme.error, style = AppTheme.typography.labelSmall) }
    }
}

/**
 * Text field that always takes the full width of whatever modifier is passed in.
 */
@Composable
private fun Campo(
    valor: String,
    onChange: (String) -> Unit,
    label: String,
    hint: String,
    error: String? = null,
    enabled: Boolean,
    icono: ImageVector? = null,
    modifier: Modifier = Modifier
) {
    // Builds the icon slot only when an icon is given. Otherwise leadingIcon stays null.
    val leadingIcon = icono?.let { ic ->
        @Composable {
            Icon(
                imageVector = ic, contentDescription = null,
                tint = AppTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(Dimens.iconSizeMedium)
            )
        }
    }
    // The error text takes the hint's place as placeholder, so an error is shown only while the
    // field is empty, and a non-null error also flags the field.
    AppTextField(
        value = valor,
        onValueChange = onChange,
        label = label,
        placeholder = error ?: hint,
        isError = error != null,
        enabled = enabled,
        leadingIcon = leadingIcon,
        modifier = modifier.fillMaxWidth()
    )
}
