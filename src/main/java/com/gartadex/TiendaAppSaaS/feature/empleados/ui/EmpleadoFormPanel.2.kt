package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.TamanoInput
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Shows a label, the text field and, only when error is non-null, an error line below. A non-null
 * error, even an empty one, turns the label and field into their error style.
 */
@Composable
fun CampoTexto(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icono: ImageVector,
    placeholder: String,
    singleLine: Boolean = true,
    minLines: Int = 1,
    tamano: TamanoInput = TamanoInput.Estandar,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    error: String? = null,
    idAutofill: String? = null,
    enabled: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            color = if (error != null) cs.error else cs.onSurface,
            style = AppTheme.typography.labelLarge,
        )
        // Remembered so the same FocusRequester survives recomposition and stays attached to this
        // field.
        val requester = remember { FocusRequester() }
        // Any non-null idAutofill tags the field with the Username content type; with null, no
        // content type is set.
        AppTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { if (idAutofill != null) contentType = ContentType.Username }
                .focusRequester(requester),
            placeholder = placeholder,
            leadingIcon = icono,
            singleLine = singleLine,
            tamano = tamano,
            minLines = minLines,
            capitalization = capitalization,
            autofillId = idAutofill,
            enabled = enabled,
            isError = error != null,
        )
        if (error != null) {
            AppText(
                text = error,
                color = cs.error,
                style = AppTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Campo de fecha cliqueable: muestra la fecha formateada (o [vacio] si no hay fecha) y
 * llama a [onAbrir] al pulsarlo. Debajo muestra el error o, si no hay, el texto de ayuda.
 */
@Composable
private fun CampoFecha(
    valor: String,
    label: String,
    icono: ImageVector,
    error: String?,
    enabled: Boolean,
    vacio: String,
    ayuda: String,
    onAbrir: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText(
            text = label,
            color = if (error != null) cs.error else cs.onSurface,
            style = AppTheme.typography.labelLarge,
        )
        // Modifier order matters here. The clip comes before background and clickable, so the fill
        // and the press feedback follow the rounded shape. The padding comes last, so the padded
        // edges are also clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(cs.surface)
                .border(
                    Dimens.borderWidth,
                    if (error != null) cs.error else appDividerColor,
                    AppTheme.shapes.small,
                )
                .appHover(enabled)
                .desktopPointer(enabled)
                .clickable(enabled = enabled, onClick = onAbrir)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decorative icons have a null contentDescription, so screen readers skip them.
            AppIcon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
            // A blank valor, whitespace included, shows the vacio text in the muted color.
            // Otherwise fechaSoloDia formats the value.
            AppText(
                text = if (valor.isBlank()) vacio else valor.fechaSoloDia(),
                modifier = Modifier.weight(1f),
                color = if (valor.isBlank()) cs.onSurfaceVariant else cs.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.bodyMedium,
            )
            AppIcon(
                imageVector = AppIcons.calendarToday,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = cs.onSurfaceVariant,
            )
        }
        // Unlike CampoTexto, this line is always present. The error replaces the help text, so the
        // field reserves the same space with or without an error.
        AppText(
            text = error ?: ayuda,
            color = if (error != null) cs.error else cs.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
        )
    }
}
