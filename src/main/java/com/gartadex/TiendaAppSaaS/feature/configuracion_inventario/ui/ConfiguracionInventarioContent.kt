/*
 * Renders the inventory settings screen as two equal-width columns of card sections that scroll
 * together, each section switching between read-only rows and edit controls according to
 * state.editando. Every edit control sends a copy-transform lambda to viewModel.updateForm instead
 * of holding local state, so what is displayed always comes from the next state the caller passes
 * in. While a submit is in progress, all edit controls are disabled. The private helpers build the
 * card frame, the label/value row, the yes/no icon row, the switch row and the clickable radio
 * row, and the preview shows one section without a ViewModel.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

@Composable
fun ConfiguracionInventarioContent(
    state: ConfiguracionInventarioUiState,
    viewModel: ConfiguracionInventarioViewModel,
    modifier: Modifier = Modifier
) {
    // Nothing at all is drawn while config is null, with no placeholder. The same c supplies the
    // saved values shown in read mode and the text and error fields used while editing.
    val c = state.config ?: return
    val editando = state.editando
    // Editing is blocked for as long as isSubmitting is true, so values cannot change while a save
    // is in flight.
    val habilitado = !state.isSubmitting
    // The vertical scroll sits on the outer Row, so both columns scroll as one unit, and
    // weight(1f) on each Column splits the width evenly.
    Row(
        modifier = modifier.verticalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
        ) {
            Seccion(AppIcons.inventory2, "Costeo y stock") {
                if (editando) {
                    AppText(
                        "Método de costeo",
                        style = AppTheme.typography.labelMedium,
                        color = AppTheme.colorScheme.onSurfaceVariant
                    )
                    // One radio appears per enum entry, in declaration order. Only the entry equal
                    // to c.metodoCosteo shows as selected, and clicking an entry writes it into
                    // the form.
                    MetodoCosteoUi.entries.forEach { m ->
                        OpcionRadio(
                            label = m.label, seleccionada = m == c.metodoCosteo,
                            enabled = habilitado,
                            onClick = { viewModel.updateForm { f -> f.copy(metodoCosteo = m) } }
                        )
                    }
                } else {
                    // Read mode shows the costing method's label followed by the three stock flags
                    // as yes/no icons.
                    Dato("Método de costeo", c.metodoCosteo.label)
                    AppDivider()
                    Bool("Genera stock al registrar compra", c.generarStockEnCompra)
                    Bool("Permite stock negativo", c.permitirStockNegativo)
                    Bool("Bloquea venta sin stock", c.bloquearVentaSinStock)
                }
            }
            Seccion(AppIcons.notifications, "Alertas") {
                if (editando) {
                    SwitchFila(
                        "Alerta stock mínimo",
                        c.alertarStockMinimo,
                        habilitado
                    ) { v -> viewModel.updateForm { it.copy(alertarStockMinimo = v) } }
                    // The text field is bound to the raw text value, not to the numeric
                    // diasAlertaVencimiento, so partial or empty input can be held while the user
                    // types.
                    AppTextField(
                        value = c.diasAlertaVencimientoText,
                        onValueChange = { v ->
                            viewModel.updateForm {
                                // Only digits survive, capped at three characters, so pasting
                                // "1a2b34" stores "123" and the value can never exceed 999. An
                                // empty string is kept as is. The error is cleared on every
                                // keystroke, so a stale message disappears until the form is
                                // validated again.
                                it.copy(
                                    diasAlertaVencimientoText = v.filter { ch -> ch.isDigit() }
                                        .take(3),
                                    diasAlertaVencimientoError = null
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = "Días de alerta antes de vencimiento",
                        error = c.diasAlertaVencimientoError,
                        enabled = habilitado,
                        isError = c.diasAlertaVencimientoError != null,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                } else {
                    Bool("Alerta stock mínimo", c.alertarStockMinimo)
                    // Read mode shows the numeric field with a suffix, so 30 is displayed as "30
                    // días".
                    Dato("Días de alerta antes de vencimiento", "${c.diasAlertaVencimiento} días")
                }
            }
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)
        ) {
            Seccion(AppIcons.localShipping, "Lotes y recepciones") {
                if (editando) {
                    SwitchFila(
                        "Controla lotes",
                        c.controlaLotes,
                        habilitado
                    ) { v -> viewModel.updateForm { it.copy(controlaLotes = v) } }
                    SwitchFila(
                        "Permite recepción parcial",
                        c.permiteRecepcionParcial,
                        habilitado
                    ) { v -> viewModel.updateForm { it.copy(permiteRecepcionParcial = v) } }
                } else {
                    Bool("Controla lotes", c.controlaLotes)
                    Bool("Permite recepción parcial", c.permiteRecepcionParcial)
                }
            }
            Seccion(AppIcons.history, "Kardex") {
                if (editando) {
                    SwitchFila(
                        "Kardex registra devoluciones",
                        c.kardexRegistraDevoluciones,
                        habilitado
                    ) { v -> viewModel.updateForm { it.copy(kardexRegistraDevoluciones = v) } }
                } else {
                    Bool("Kardex registra devoluciones", c.kardexRegistraDevoluciones)
                }
            }
        }
    }
}

/**
 * Wraps content in a full-width elevated card with an icon-and-title header. Content runs in
 * ColumnScope, so its children stack with spaceMedium gaps, and the inner padding is
 * spaceExtraLarge plus spaceSmall.
 */
@Composable
private fun Seccion(icono: ImageVector, titulo: String, content: @Composable ColumnScope.() -> Unit) {
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // The icon gets a null contentDescription because the title text beside it already
                // names the section.
                AppIcon(icono, null, color = AppTheme.colorScheme.primary)
                AppText(titulo, style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
            }
            content()
        }
    }
}

/**
 * Stacks a muted label above a bold value, for read-only fields whose value is text.
 */
@Composable
private fun Dato(rotulo: String, valor: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall)) {
        AppText(rotulo, style = AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurfaceVariant)
        AppText(valor, style = AppTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
    }
}

/**
 * Shows a Boolean as an icon rather than text: a check in the primary color when true, and a faded
 * outline icon at 40% alpha when false. The "Sí"/"No" description gives screen readers the value.
 */
@Composable
private fun Bool(label: String, valor: Boolean) {
    val cs = AppTheme.colorScheme
    // The vertical padding is spaceSmall plus 2.dp, so read-only rows come out slightly taller
    // than SwitchFila rows.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall + 2.dp), verticalAlignment = Alignment.CenterVertically) {
        AppText(label, style = AppTheme.typography.bodyMedium, color = cs.onSurface, modifier = Modifier.weight(1f))
        AppIcon(
            if (valor) AppIcons.checkCircle else AppIcons.removeCircleOutline,
            contentDescription = if (valor) "Sí" else "No",
            color = if (valor) cs.primary else cs.onSurfaceVariant.copy(alpha = 0.4f)
        )
    }
}

/**
 * The label takes weight(1f), which pushes the switch to the trailing edge. Toggles go straight to
 * onChange, and the caller turns them into a form update.
 */
@Composable
private fun SwitchFila(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
        AppText(label, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurface, modifier = Modifier.weight(1f))
        AppSwitch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/**
 * The whole row acts as the click target. The radio itself gets a null onClick, so taps are
 * handled only by the row.
 */
@Composable
private fun OpcionRadio(label: String, seleccionada: Boolean, enabled: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(if (enabled) Modifier.appHover().desktopPointer().clickable(onClick = onClick) else Modifier)
            .padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        AppRadioButton(seleccionada, null, enabled = enabled)
        AppText(label, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurface)
    }
}

// --- @Preview ---

@Preview(name = "Configuración de inventario", widthDp = 900, heightDp = 600)
@Composable
private fun ConfiguracionInventarioPreview() {
    // The preview draws the first costing method entry as sample data inside the app theme.
    TiendaAppSaaSTheme {
        // Preview sin ViewModel: solo una sección en modo lectura.
        Seccion(AppIcons.inventory2, "Costeo y stock") {
            Dato("Método de costeo", MetodoCosteoUi.entries.first().label)
            AppDivider()
            Bool("Permite stock negativo", false)
        }
    }
}
