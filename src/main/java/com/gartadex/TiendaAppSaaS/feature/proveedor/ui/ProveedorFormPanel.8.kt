package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Campos de contacto y dirección del proveedor; se deshabilitan mientras el
 * formulario está bloqueado.
 */
@Composable
private fun ColumnScope.ContactoCampos(
    form: ProveedorFormState,
    update: ((ProveedorFormState) -> ProveedorFormState) -> Unit,
    bloqueado: Boolean,
) {
    // Each change is sent to update as a transform of the state rather than as a new state built
    // from form. Every field is disabled whenever bloqueado is true.
    Campo(
        valor = form.telefono,
        onChange = { v -> update { it.copy(telefono = v) } },
        label = "Teléfono principal (opcional)",
        hint = null,
        enabled = !bloqueado,
    )

    Campo(
        valor = form.telefonoSecundario,
        onChange = { v -> update { it.copy(telefonoSecundario = v) } },
        label = "Teléfono secundario (opcional)",
        hint = null,
        enabled = !bloqueado,
    )

    // Of these fields, only the email passes an error, taken from form.correoError.
    Campo(
        valor = form.correo,
        onChange = { v -> update { it.copy(correo = v) } },
        label = "Correo electrónico (opcional)",
        hint = null,
        error = form.correoError,
        enabled = !bloqueado,
    )

    // singleLine = false lets the address wrap onto several lines.
    Campo(
        valor = form.direccion,
        onChange = { v -> update { it.copy(direccion = v) } },
        label = "Dirección (opcional)",
        hint = null,
        enabled = !bloqueado,
        singleLine = false,
    )
}

/**
 * Aviso de que la selección de ubicación en mapa aún no está disponible, seguido
 * del primer error de latitud o longitud, si lo hay.
 */
@Composable
private fun ColumnScope.UbicacionProximamente(
    cs: ColorScheme,
    form: ProveedorFormState,
    ty: Typography,
) {
    // Only a notice sits in this row, and no field edits latitude or longitude here. Their errors
    // still show below it, one at a time: the longitude error appears only while latitude has
    // none.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription makes accessibility services skip the icon, since the texts
        // beside it carry the message.
        AppIcon(
            imageVector = AppIcons.myLocation,
            contentDescription = null,
            modifier = Modifier.size(Dimens.iconSize),
            tint = cs.onSurfaceVariant.copy(alpha = 0.5f),
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = "Próximamente",
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.Medium,
                style = ty.bodyMedium,
            )
            // The lower alpha keeps this line visually secondary to the heading above it.
            AppText(
                text = "La selección de ubicación en mapa estará disponible pronto.",
                color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                style = ty.bodySmall,
            )
        }
    }

    (form.latitudError ?: form.longitudError)?.let { error ->
        AppText(
            text = error,
            color = cs.error,
            style = ty.bodySmall,
        )
    }
}
