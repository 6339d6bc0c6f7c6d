/*
 * Renders the device-only settings screen and a read-only view of the company sales settings.
 * ConfiguracionDispositivoContent reads everything from ConfiguracionDispositivoUiState and sends
 * every change back through ConfiguracionDispositivoActions. Cards never edit state directly: they
 * pass a copy of PreferenciasDispositivoDraft to onDraft, or call a narrower action such as
 * onVolumen or onModoTema. The owner of the state then supplies a new draft on the next
 * composition. Whether cards show at all, and whether the save bar is visible, depends only on
 * flags and isDirty in the state. The company part has three states, loaded, loading or failed,
 * and arranges its sections in one or two columns depending on the measured width.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brightness7
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.Radius
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.FormatoCompartirUi
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSpacerVertical
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * A sample company configuration with two rounding steps, ENTERO and MEDIO, and ENTERO as the
 * active rounding; the other ConfiguracionVentas fields take their defaults.
 */
private val empresaEjemplo = ConfiguracionVentas(
    escalones = setOf(TipoRedondeo.ENTERO, TipoRedondeo.MEDIO),
    redondeo = TipoRedondeo.ENTERO,
)

/**
 * Stateless entry point: it holds no screen data of its own besides the snackbar host, so the same
 * state and actions always produce the same screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ConfiguracionDispositivoContent(
    state: ConfiguracionDispositivoUiState,
    actions: ConfiguracionDispositivoActions,
) {
    val draft = state.draft
    val dirty = state.isDirty
    // The host is remembered so that a snackbar already showing is not lost when the screen
    // recomposes.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect is keyed on the message, so each new non-null feedback value starts it again.
    // showSnackbar suspends until the snackbar times out or is dismissed, and only then is the
    // feedback cleared. If the message changes first, the old coroutine is cancelled, which also
    // removes the snackbar it was showing.
    LaunchedEffect(state.feedback) {
        state.feedback?.let {
            snackbarHostState.showSnackbar(message = it, duration = SnackbarDuration.Short)
            // Clearing the feedback sets the key back to null, so the same text can trigger a
            // snackbar again later; without this, setting an equal string again would not change
            // the key and nothing would show.
            actions.onDismissFeedback()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Este dispositivo") })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            // El botón de guardar entra y sale deslizándose desde abajo.
            AnimatedVisibility(
                visible = dirty,
                enter = slideInVertically { it },
                exit = slideOutVertically { it },
            ) {
                // Because the button is composed only while dirty, onGuardar can only be called
                // from here when the draft differs from what was saved.
                AppButton(
                    onClick = actions.onGuardar,
                    modifier = Modifier.padding(
                        horizontal = Dimens.spaceExtraLarge,
                        vertical = Dimens.spaceLarge,
                    ),
                ) {
                    Text("Guardar cambios")
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // La tarjeta de tema solo aparece cuando hay un modo de tema disponible.
            state.modoTema?.let { modo ->
                TemaCard(
                    modo = modo,
                    onModo = actions.onModoTema,
                )
            }
            // The printing card depends only on conImpresora; its edits go straight through to
            // actions.onDraft as full draft copies.
            if (state.conImpresora) {
                ImpresionTicketCardDesktop(
                    draft = draft,
                    onDraft = { nuevo ->
                        actions.onDraft(nuevo)
                    },
                )
            }
            // The sound card gets the whole actions object because it uses two callbacks: onDraft
            // for the on/off switch and onVolumen for the level.
            if (state.conSonido) {
                SonidoCard(
                    draft = draft,
                    actions = actions,
                )
            }
        }
    }
}

/**
 * Upper-cases the label; the divider after it takes weight(1f), so it fills whatever width the
 * text leaves in the row.
 */
@Composable
private fun SectionLabel(label: String) {
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label.uppercase(),
            style = ty.labelSmall,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp,
            color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.width(Spacing.sm))
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = cs.outlineVariant,
        )
    }
}

/**
 * The background switches to primaryContainer when selected and surfaceVariant otherwise. The name
 * may wrap to two lines and is cut with an ellipsis after that, so long palette names keep the
 * chip height bounded.
 */
@Composable
private fun PaletteChip(
    palette: Palette,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(Radius.md),
        color = if (isSelected) cs.primaryContainer else cs.surfaceVariant,
    ) {
        Column(
            modifier = Modifier.padding(Spacing.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = palette.emoji,
                style = ty.titleMedium,
            )
            Spacer(Modifier.height(Spacing.xxs))
            Text(
                text = palette.nombre,
                style = ty.labelSmall,
                color = cs.onSurface,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Header of a settings card: an icon, a title and a subtitle laid out in a row.
@Composable
private fun CardHeader(icon: ImageVector, title: String, subtitle: String) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 40dp tinted box holds a 22dp icon, so headers keep the same size whatever the
        // icon. The title column takes weight(1f), so long subtitles wrap rather than push the
        // icon out.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(icon, null, Modifier.size(22.dp), tint = cs.onPrimaryContainer)
        }
        Column(modifier = Modifier.weight(1f)) {
            AppText(title, style = ty.titleMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            AppText(subtitle, style = ty.bodyMedium, color = cs.onSurfaceVariant)
        }
    }
}

/**
 * A stateless row: the switch shows the checked value it is given and only reports the new value
 * through onChange. The caller must turn that value into new state, or the switch will not move.
 * The text column takes weight(1f), so the switch stays at the end of the row.
 */
@Composable
private fun FilaSwitch(
    titulo: String,
    detalle: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(titulo, style = ty.bodyLarge, color = cs.onSurface, fontWeight = FontWeight.Medium)
            AppText(detalle, style = ty.bodyMedium, color = cs.onSurfaceVariant)
        }
        AppSwitch(checked = checked, onCheckedChange = onChange)
    }
}

// Theme selector: one chip per mode, the chip of the current mode is shown as selected.
@Composable
internal fun TemaCard(modo: ThemeMode, onModo: (ThemeMode) -> Unit) {
    AppElevatedCard {
        Column(Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall)) {
            CardHeader(
                AppIcons.palette,
                "Tema",
                "Claro u oscuro solo en este dispositivo. Automático sigue la configuración del sistema."
            )
            Row(
                modifier = Modifier.padding(top = Dimens.SpaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)
            ) {
                // The options always appear in this fixed order. Tapping the chip that is already
                // selected still calls onModo with the current mode.
                listOf(
                    ThemeMode.SYSTEM to "Automático",
                    ThemeMode.LIGHT to "Claro",
                    ThemeMode.DARK to "Oscuro"
                ).forEach { (opcion, etiqueta) ->
                    AppFilterChip(
                        selected = opcion == modo,
                        onClick = { onModo(opcion) },
                        label = { AppText(etiqueta) }
                    )
                }
            }
        }
    }
}

/**
 * The switch reads agruparTicketPorCategoria and, when toggled, emits a draft copy in which only
 * that field changes.
 */
@Composable
private fun ImpresionTicketCard(
    draft: PreferenciasDispositivoDraft,
    onDraft: (PreferenciasDispositivoDraft) -> Unit,
) {
    AppElevatedCard(Modifier.fillMaxWidth()) {
        AppText("Impresión del ticket", style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurfaceVariant)
        AppSpacerVertical(Dimens.spaceMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                AppText("Recibo en térmica de 80 mm", style = AppTheme.typography.labelLarge)
                AppText(
                    "Mostrar el ancho de 80 mm cuando la impresión al imprimir el boleto es mediante 80 mm térmico",
                    style = AppTheme.typography.bodySmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                )
            }
            AppSwitch(
                checked = draft.agruparTicketPorCategoria,
                onCheckedChange = { onDraft(draft.copy(agruparTicketPorCategoria = it)) },
            )
        }
    }
}

// Sound settings card: turns sounds on or off and picks the volume level.
@Composable
internal fun SonidoCard(
    draft: PreferenciasDispositivoDraft,
    actions: ConfiguracionDispositivoActions,
) {
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall)) {
            CardHeader(
                icon = AppIcons.VolumeUp,
                title = "Sonido",
                subtitle = "Avisos al completar acciones, en advertencias y en errores.",
            )
            // Turning sounds on or off goes through sonidoDraftChanged as a full draft copy, while
            // the volume uses its own onVolumen action.
            FilaSwitch(
                titulo = "Activar sonidos",
                detalle = "Aplica a las notificaciones de la app. No suena durante la venta " +
                    "directa ni la cotización.",
                checked = draft.sonidosActivados,
                onChange = { sonidoDraftChanged(actions, draft, it) },
            )
            // The label is dimmed to 50% alpha while sounds are off, to match the volume chips,
            // which are disabled in that case.
            AppText(
                "Volumen",
                style = MaterialTheme.typography.labelLarge,
                color = if (draft.sonidosActivados) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                },
                modifier = Modifier.padding(top = Dimens.SpaceMedium),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(top = Dimens.SpaceSmall),
            ) {
                // There is one chip per NivelVolumen entry, in declaration order, and the chip
                // equal to draft.nivelVolumen is marked selected. The when below must cover every
                // entry, so adding a level will not compile until it has a label here. While
                // sounds are off, the chips are disabled but still show the stored level.
                NivelVolumen.entries.forEach { nivel ->
                    AppFilterChip(
                        label = {
                            Text(
                                when (nivel) {
                                    NivelVolumen.BAJO -> "Bajo"
                                    NivelVolumen.MEDIO -> "Medio"
                                    NivelVolumen.ALTO -> "Alto"
                                },
                            )
                        },
                        selected = nivel == draft.nivelVolumen,
                        onClick = { actions.onVolumen(nivel) },
                        enabled = draft.sonidosActivados,
                    )
                }
            }
        }
    }
}

// --- Config empresa (solo lectura) ------------------------------------------------------------

@Composable
private fun ConfigEmpresaCard(state: ConfiguracionDispositivoUiState, onReintentar: () -> Unit) {
    // A shorter read-only company view: when empresa is null it shows only an error and a retry
    // button; otherwise it shows the Ventas section with just rounding and minimum margin.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(Modifier.fillMaxWidth()) {
        AppText(
            "Configuración de la empresa",
            style = ty.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = cs.onSurface,
        )
        val config = state.empresa
        if (config == null) {
            AppText(
                "No se pudo cargar la configuración de la empresa.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
            TextButton(onClick = onReintentar) { Text("Reintentar") }
        } else {
            EmpresaSectionLabel("Ventas")
            EmpresaFila("Redondeo", etiquetaRedondeo(config.redondeo))
            // The margin is printed as stored, followed by a percent sign.
            EmpresaFila("Margen mínimo", "${config.margenMinimo}%")
        }
    }
}

@Composable
private fun EmpresaSectionLabel(texto: String) {
    // Top padding of 10dp and bottom padding of 4dp separate each section title from the previous
    // section's rows; seccionesContenido adds no other spacing between sections.
    AppText(
        texto,
        modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
        style = AppTheme.typography.labelLarge,
        fontWeight = FontWeight.SemiBold,
        color = AppTheme.colorScheme.primary,
    )
}

@Composable
private fun EmpresaFila(etiqueta: String, valor: String) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The label takes weight(1f), so the value sits at the right edge. Top alignment keeps both
    // texts lined up when the label wraps onto several lines.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppText(etiqueta, modifier = Modifier.weight(1f), style = ty.bodyMedium, color = cs.onSurfaceVariant)
        AppText(valor, style = ty.bodyMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
    }
}

/**
 * Turns a flag into the Spanish yes or no shown in the company rows.
 */
private fun siNo(valor: Boolean): String = if (valor) "Sí" else "No"

/**
 * The when covers every TipoRedondeo, so a new rounding type will not compile until it has a
 * label.
 */
private fun etiquetaRedondeo(tipo: TipoRedondeo): String =
    when (tipo) {
        TipoRedondeo.ENTERO -> "Al entero"
        TipoRedondeo.MEDIO -> "Al .50"
        TipoRedondeo.CUARTO -> "Al .25/.75"
    }

/**
 * Uses the default ConfiguracionDispositivoUiState, and the actions not passed here fall back to
 * their default parameter values, so which cards appear depends on those defaults.
 */
@Preview(widthDp = 1200, heightDp = 820, name = "Este dispositivo")
@Composable
private fun ConfiguracionDispositivoPreview() {
    TiendaAppSaaSTheme {
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(),
            actions = ConfiguracionDispositivoActions(
                onVolumen = {},
                onGuardar = {},
                onDraft = {},
                onReintentarEmpresa = {},
            ),
        )
    }
}

/**
 * Sets conImpresora, conSonido and modoTema so that the theme, printing and sound cards all
 * render, under a dark theme.
 */
@Preview(widthDp = 1200, heightDp = 820, name = "Este dispositivo con cambios oscuro")
@Composable
private fun ConfiguracionDispositivoDirtyPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(
                conImpresora = true,
                conSonido = true,
                modoTema = ThemeMode.DARK,
            ),
            actions = ConfiguracionDispositivoActions(
                onModoTema = {},
                onGuardar = {},
                onDraft = {},
                onDismissFeedback = {},
            ),
        )
    }
}

@Preview(widthDp = 1200, heightDp = 600, name = "Este dispositivo sin configuración de empresa")
@Composable
private fun ConfiguracionDispositivoErrorPreview() {
    TiendaAppSaaSTheme {
        // Built with the same default state as the first preview, with onModoTema and
        // onDismissFeedback given in place of the volume and retry callbacks.
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(
            ),
            actions = ConfiguracionDispositivoActions(
                onModoTema = {},
                onGuardar = {},
                onDraft = {},
                onDismissFeedback = {},
            ),
        )
    }
}

// Body of the device settings screen: the scrollable column with its heading and
// texts, the editable fields in one or two columns depending on the available
// width, and the animated bar that appears when the settings are dirty.
@Composable
private fun ConfiguracionDispositivoBody(
    state: ConfiguracionDispositivoUiState,
    actions: ConfiguracionDispositivoActions,
    ty: Typography,
    cs: ColorScheme,
    draft: PreferenciasDispositivoDraft,
    boxScope: BoxWithConstraintsScope,
) {
    // A fixed breakpoint: for example, the 1200dp preview width is at least 1000dp and gets two
    // columns, while an 800dp window stacks everything in one.
    val dosColumnas = boxScope.maxWidth >= 1000.dp
    val dirty = state.isDirty

    // While dirty, the bottom padding becomes 88dp, so the last card can scroll clear of the
    // action bar that overlays the bottom of the box.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                start = Dimens.spaceExtraLarge * 2,
                end = Dimens.spaceExtraLarge * 2,
                top = Dimens.spaceExtraLarge,
                bottom = if (dirty) 88.dp else Dimens.spaceExtraLarge * 2,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        Column {
            AppText(
                text = "Este dispositivo",
                style = ty.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
            )
            AppText(
                text = "Preferencias de esta terminal. No cambian nada en las demás cajas.",
                style = ty.bodyMedium,
                color = cs.onSurfaceVariant,
            )
        }

        if (dosColumnas) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                ) {
                    EditablesContent(state, draft, actions)
                }
                // The weights 1 and 1.2 give the company column about 1.2 / 2.2 ≈ 55% of the row
                // width left after the spacing, and the editable column about 45%.
                Column(modifier = Modifier.weight(1.2f)) {
                    ConfigEmpresaCard(state, actions.onReintentarEmpresa)
                }
            }
        } else {
            // In narrow layouts the editable cards come first and the company card is placed below
            // them in the same scroll.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                EditablesContent(state, draft, actions)
            }
            ConfigEmpresaCard(state, actions.onReintentarEmpresa)
        }
    }

    // Modifier.align is only available inside a box scope, so the bar borrows boxScope to pin
    // itself to the bottom-end corner, on top of the scrolling column. This means the body must be
    // called from inside a BoxWithConstraints content block.
    AnimatedVisibility(
        modifier = with(boxScope) { Modifier.align(Alignment.BottomEnd) },
        visible = dirty,
        enter = slideInVertically { fullHeight -> slideInInitialOffset(fullHeight) },
        exit = slideOutVertically { fullHeight -> slideOutTargetOffset(fullHeight) },
    ) {
        AnimatedActionsBar(actions)
    }
}

@Composable
private fun DeviceCard(title: String, subtitle: String, icon: ImageVector, content: @Composable () -> Unit) {
    // Gives every device card the same full-width card, large shape and low elevation, then the
    // standard header with a medium gap before the caller's content.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = Dimens.ShapeLarge,
        elevation = CardDefaults.cardElevation(defaultElevation = Dimens.CardElevationLow)
    ) {
        Column(Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall)) {
            CardHeader(icon = icon, title = title, subtitle = subtitle)
            Spacer(Modifier.height(Dimens.SpaceMedium))
            content()
        }
    }
}

// Body of the ticket printing card: header plus the grouping and cash drawer switches.
@Composable
internal fun ColumnScope.ImpresionTicketCardContent(
    draft: PreferenciasDispositivoDraft,
    onDraft: (PreferenciasDispositivoDraft) -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge + Dimens.SpaceSmall),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        ) {
        CardHeader(AppIcons.Print, "Impresión del ticket",
            "Ajusta cómo se imprimen los ítems en el ticket de venta.")
        // The callbacks are remembered with draft as a key, so they are rebuilt every time the
        // draft changes. A callback kept from an older draft would copy that stale draft and undo
        // other edits made since then.
        FilaSwitch(
            titulo = "Agrupar por departamento y categoría",
            detalle = "Ordena los ítems por departamento y categoría para facilitar el despacho, sin imprimir encabezados. " +
                "Solo afecta la impresión, no el orden guardado ni el enviado.",
            checked = draft.agruparTicketPorCategoria,
            onChange = remember(onDraft, draft) {
                { checked -> onDraft(draft.copy(agruparTicketPorCategoria = checked)) }
            },
        )
        // Same pattern as the grouping switch; each toggle changes only abrirCajonAlCobrar and
        // keeps every other field from the current draft.
        FilaSwitch(
            titulo = "Abrir cajón en operaciones de efectivo",
            detalle = "Abre el cajón de dinero al cobrar, al registrar gastos, movimientos, traslados y abonos en efectivo de tu turno. " +
                "Silencioso: si no hay cajón no pasa nada. Requiere un cajón conectado a la impresora.",
            checked = draft.abrirCajonAlCobrar,
            onChange = remember(onDraft, draft) {
                { checked -> onDraft(draft.copy(abrirCajonAlCobrar = checked)) }
            },
        )
    }
}

/**
 * Copies the draft and changes only sonidosActivados. nivelVolumen stays as it was, so turning
 * sounds back on restores the earlier level.
 */
private fun sonidoDraftChanged(
    actions: ConfiguracionDispositivoActions,
    draft: PreferenciasDispositivoDraft,
    checked: Boolean,
) {
    actions.onDraft(
        draft.copy(
            sonidosActivados = checked,
        ),
    )
}

@Composable
private fun NivelVolumenLabel(nivel: NivelVolumen) {
    // Shows the level's own label property.
    AppText(nivel.label)
}

// Card body that lays out the company sections in rows of one or two columns,
// depending on the available width.
@Composable
private fun BoxWithConstraintsScope.ConfigEmpresaCardContent(
    secciones: List<Pair<String, List<Pair<String, String>>>>
) {
    // At 620dp or more, sections are laid out two per row. For example, five sections are split by
    // chunked into rows of 2, 2 and 1, and the last row gets one filler cell.
    val columnas = if (maxWidth >= 620.dp) 2 else 1
    val espacioColumnas = Dimens.spaceExtraLarge * 2

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        secciones.chunked(columnas).forEach { fila ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(espacioColumnas),
                verticalAlignment = Alignment.Top,
            ) {
                fila.forEach { (titulo, filas) ->
                    Column(modifier = Modifier.weight(1f)) {
                        EmpresaSectionLabel(titulo)
                        filas.forEach { (etiqueta, valor) -> EmpresaFila(etiqueta, valor) }
                    }
                }
                // Fill the remaining cells of an incomplete row so columns stay aligned
                repeat(columnas - fila.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * The branch order matters: loaded data is shown whenever empresa is non-null, even while
 * cargandoEmpresa is true. The spinner appears only when there is no data yet and a load is
 * running; every other case falls through to the error row with a retry button.
 */
@Composable
private fun ColumnScope.ConfigEmpresaCardContenido(
    state: ConfiguracionDispositivoUiState,
    ty: Typography,
    cs: ColorScheme,
    onReintentar: () -> Unit,
) {
    Column(Modifier.padding(Dimens.spaceExtraLarge + Dimens.spaceSmall)) {
        CardHeader(
            AppIcons.lock,
            "Configurado por la empresa",
            "Igual en todas las terminales. Se edita en Empresa > Configuración de ventas.",
        )
        val e = state.empresa
        when {
            e != null -> {
                // Stored keys are turned into labels through TipoVenta.from and the desdeKey
                // lookups before display. Redondeo lists every TipoRedondeo present in escalones,
                // in the order of TipoRedondeo.entries rather than set order; with
                // empresaEjemplo's ENTERO and MEDIO it joins their two labels with a comma, and an
                // empty set shows an empty value. A maxVentasLocal of 0 reads as "Ninguna"; any
                // other count is shown as a number.
                val secciones = listOf(
                    "Recorrido y carrito" to listOf(
                        "Tipo de venta" to TipoVenta.from(e.tipoVenta).label,
                        "Producto duplicado" to ComportamientoItemDuplicado.desdeKey(e.comportamientoDuplicado).label,
                        "Orden de presentaciones" to OrdenPresentacionPos.desdeKey(e.ordenPresentaciones).label,
                    ),
                    "Cobro" to listOf(
                        "Auto-rellenar efectivo" to siNo(e.autorellenarEfectivo),
                        "Consumidor Final automático" to siNo(e.autoSeleccionarCf),
                        "Acción principal" to if (e.guardarLocalPrincipal) "Guardar en local" else "Procesar pago",
                    ),
                    "Precios" to listOf(
                        "Margen mínimo" to "${e.margenMinimo}%",
                        "Margen sugerido" to "${e.margenDefault}%",
                        "Redondeo" to TipoRedondeo.entries
                            .filter { it in e.escalones }
                            .joinToString(", ") { etiquetaRedondeo(it) },
                        "Análisis de costos [F4]" to siNo(e.mostrarBotonCostos),
                    ),
                    "Documento" to listOf(
                        "Sello de estado" to siNo(e.mostrarSelloDetalle),
                        "Formato al compartir" to FormatoCompartirUi.desdeKey(e.formatoCompartir).label,
                    ),
                    "Operación" to listOf(
                        "Ventas retenidas sin subir" to if (e.maxVentasLocal == 0)
                            "Ninguna" else e.maxVentasLocal.toString(),
                        "Cerrar sesión al cerrar turno" to siNo(e.logoutAlCerrarTurno),
                    ),
                )
                // Dos columnas en anchos grandes; una sola en los angostos.
                BoxWithConstraints(Modifier.fillMaxWidth()) {
                    // At 480dp or more, the first three sections (route and cart, payment, prices)
                    // go in the left column, and the last two (document and operation) go in the
                    // right column.
                    val dosColumnas = maxWidth >= 480.dp
                    if (dosColumnas) {
                        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
                            Column(Modifier.weight(1f)) { seccionesContenido(secciones.take(3)) }
                            Column(Modifier.weight(1f)) { seccionesContenido(secciones.drop(3)) }
                        }
                    } else {
                        Column { seccionesContenido(secciones) }
                    }
                }
                AppText(
                    "Si algo de esto tiene que cambiar, pídeselo a un administrador: aplica a todas las cajas, no solo a esta.",
                    Modifier.padding(top = Dimens.spaceLarge),
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }

            // This branch is reached only when empresa is null, so the spinner never replaces data
            // that has already been loaded.
            state.cargandoEmpresa -> Row(
                Modifier.padding(vertical = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppCircularProgressIndicator(
                    Modifier.size(Dimens.progressSize),
                    strokeWidth = Dimens.progressStroke,
                )
                AppText(
                    "Cargando la configuración de la empresa",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }

            else -> Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Shows the error message from the state when there is one, otherwise a generic
                // message. The text takes weight(1f), so the retry button stays at the end of the
                // row.
                AppText(
                    state.errorEmpresa ?: "No se pudo cargar la configuración de la empresa",
                    Modifier.weight(1f),
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
                AppTextButton(onClick = onReintentar) { AppText("Reintentar") }
            }
        }
    }
}

/** Título de cada sección seguido de sus renglones "etiqueta: valor". */
@Composable
private fun seccionesContenido(secciones: List<Pair<String, List<Pair<String, String>>>>) {
    // Each section is its label followed by its rows, with nothing else between sections. The
    // caller's column decides the width, so the same content works in both the one-column and
    // two-column layouts.
    secciones.forEach { (titulo, renglones) ->
        EmpresaSectionLabel(titulo)
        renglones.forEach { (etiqueta, valor) ->
            EmpresaFila(etiqueta, valor)
        }
    }
}
