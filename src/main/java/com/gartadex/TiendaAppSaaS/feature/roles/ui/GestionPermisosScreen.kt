/*
 * Renders a screen for managing one user's roles and individual permissions, driven entirely by an
 * immutable GestionPermisosUiState and a GestionPermisosCallbacks holder. GestionPermisosContent
 * puts keyboard shortcuts on a focusable root surface. GestionPermisosScreenContent then lays out
 * a header with actions, an optional save error, and a body chosen by the loading state. Once data
 * is loaded, the body has two cards: role chips with a base-permission summary on the left, and
 * numbered module groups of permission rows on the right. The composables keep only a focus
 * requester and local expand/collapse flags. Every other user action goes out through the
 * callbacks, and its effect comes back as a new state. Chip colours and badges compare the
 * selected roles with the original roles, and show each permission's EstadoPermiso, so pending
 * changes are visible before saving.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisoResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumb
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumbEntry
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Entry composable for the screen. It wraps the content in a full-size focusable surface so the
 * screen-wide shortcuts work, and it overlays the discard-confirmation dialog whenever
 * state.confirmarDescarte is true.
 */
@Composable
internal fun GestionPermisosContent(
    state: GestionPermisosUiState,
    callbacks: GestionPermisosCallbacks,
) {
    val cs = AppTheme.colorScheme
    // One FocusRequester is attached to the root surface, so key events reach onPreviewKeyEvent
    // without the user clicking first. LaunchedEffect(Unit) requests focus once when this
    // composable enters composition. runCatching absorbs the IllegalStateException that
    // requestFocus throws if the requester is not yet attached.
    val foco = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }

    AppSurface(
        modifier =
            Modifier
                .fillMaxSize()
                .onPreviewKeyEvent { e ->
                    // Con el diálogo de descarte abierto no se procesan atajos.
                    if (e.type != KeyEventType.KeyDown || state.confirmarDescarte) {
                        // Key-up events pass through unconsumed, which makes one press fire one
                        // action. While the dialog is open, every key is passed on.
                        false
                    } else {
                        // This runs on the preview pass, so these shortcuts act before any focused
                        // child sees the key. Returning true consumes the event.
                        when {
                            // Escape goes to the same onSalir callback as the breadcrumb and the
                            // exit button.
                            e.key == Key.Escape -> {
                                callbacks.onSalir()
                                true
                            }
                            // CTRL/CMD+S guarda.
                            e.key == Key.S && (e.isCtrlPressed || e.isMetaPressed) -> {
                                // Either Ctrl or Meta counts as the modifier, so the shortcut
                                // works with both PC and Mac keyboards.
                                callbacks.onGuardar()
                                true
                            }
                            else -> false
                        }
                    }
                }
                .focusRequester(foco)
                .focusable(),
        color = cs.background,
    ) { GestionPermisosScreenContent(state, callbacks, cs) }

    // The dialog is composed next to the surface rather than inside it. Its visibility depends
    // only on state.confirmarDescarte, so the callbacks must clear that flag to close it.
    if (state.confirmarDescarte) {
        DescartarCambiosDialog(onDescartar = callbacks.onConfirmarDescarte, onDismiss = callbacks.onCancelarDescarte)
    }
}

/** Sección de roles asignados: selección de roles, aviso de ADMIN, error y resumen de permisos base. */
@Composable
private fun SeccionRoles(
    state: GestionPermisosUiState,
    onToggleRol: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The subtitle tells the user ADMIN cannot be assigned. Here that holds because ChipAdmin has
    // no click handler.
    Encabezado(AppIcons.ManageAccounts, "Roles asignados", "Toca para agregar o quitar. ADMIN no puede asignarse.")
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) { SeccionRolesChips(state, onToggleRol) }
    // The note appears only for admin users, directly under the chip row.
    if (state.esAdmin) {
        AppText(
            "Este usuario tiene el rol ADMIN: acceso total al sistema. El rol se asigna " +
                "automáticamente y no se modifica desde aquí.",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
    }
    // A role-level error, if any, is shown in error colour under the chips.
    state.rolesError?.let {
        AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
    }

    // && binds tighter than ||, so the summary is skipped when (no role is selected and the user
    // is not admin) or when permisosBase is empty. For example, a non-admin with every role
    // deselected sees no summary.
    if (state.rolesSeleccionados.isEmpty() && !state.esAdmin || state.permisosBase.isEmpty()) return
    ResumenPermisosBase(state)
}

/**
 * Chip de rol. El borde y la insignia codifican el cambio PENDIENTE:
 *  - conservado  -> relleno secundario, sin borde.
 *  - asignado    -> insignia "NUEVO" (verde): se otorga al guardar.
 *  - revocado    -> borde + insignia "REVOCADO" (rojo): se retira al guardar.
 *  - no asignado -> relleno neutro con borde fino.
 */
@Composable
private fun ChipRolGestion(
    rol: RolResponse,
    seleccionado: Boolean,
    original: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Pending state comes from comparing the selection with the original membership. Selected and
    // original means kept, selected only means newly assigned, original only means revoked, and
    // neither means unassigned.
    val cs = AppTheme.colorScheme
    val asignado = seleccionado && !original
    val revocado = !seleccionado && original

    val fondo = when {
        seleccionado && original -> cs.secondaryContainer              // actual sin cambios
        asignado -> cs.successGreenContainer                           // pendiente de otorgar
        revocado -> cs.errorContainer                                  // pendiente de revocar
        else -> cs.surfaceVariant.copy(alpha = 0.5f)                   // no asignado
    }
    val contenido = when {
        seleccionado && original -> cs.onSecondaryContainer
        asignado -> cs.successGreen
        revocado -> cs.onErrorContainer
        else -> cs.onSurfaceVariant
    }
    // The badge reuses the same four cases. The unassigned case gives null, so that chip shows no
    // badge.
    val insignia = when {
        seleccionado && original -> Triple("ACTUAL", cs.secondary, cs.onSecondary)
        asignado -> Triple("NUEVO", cs.successGreen, cs.surface)
        revocado -> Triple("REVOCADO", cs.error, cs.onError)
        else -> null
    }
    // The revoked case is tested first. A selected chip gets a border in its own fill colour, so
    // the border blends in. An unselected, unrevoked chip gets the divider colour.
    val bordeColor = when {
        revocado -> cs.error.copy(alpha = 0.5f)                        // borde de cambio
        seleccionado -> fondo                                          // sin borde
        else -> appDividerColor                                        // color de divisor
    }

    val shape = AppTheme.shapes.small
    // clip comes before background, border and clickable, so fill, hover and the click area all
    // follow the rounded shape. padding is last, so the padded area stays clickable.
    Row(
        modifier = Modifier
            .clip(shape)
            .background(fondo)
            .border(Dimens.borderWidth, bordeColor, shape)
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only kept and newly assigned roles get a leading icon. Revoked and unassigned chips
        // start directly with the code.
        if (seleccionado && original) AppIcon(AppIcons.checkCircle, null, Modifier.size(16.dp), contenido)
        else if (asignado) AppIcon(AppIcons.add, null, Modifier.size(16.dp), contenido)
        Column {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    rol.codigo,
                    color = contenido,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.labelMedium,
                )
                insignia?.let { (texto, fondoI, colorI) -> Insignia(texto, fondoI, colorI) }
            }
            // A blank description is skipped, which leaves a single-line chip.
            if (rol.descripcion.isNotBlank()) AppText(
                rol.descripcion, color = contenido.copy(alpha = 0.7f), style = AppTheme.typography.labelSmall,
            )
        }
    }
}

// Admin role chip: shows the admin label, a system badge and the role description.
@Composable
private fun ChipAdmin(rolAdmin: RolResponse?) {
    // There is no clickable modifier, so the admin chip can never be toggled. The lock icon and
    // tertiary colours set it apart from ordinary role chips.
    Row(
        modifier            = Modifier
            .clip(AppTheme.shapes.small)
            .background(AppTheme.colorScheme.tertiaryContainer)
            .border(Dimens.borderWidth, AppTheme.colorScheme.tertiary.copy(alpha = 0.4f), AppTheme.shapes.small)
            .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        AppIcon(AppIcons.lock, contentDescription = null, modifier = Modifier.size(15.dp), tint = AppTheme.colorScheme.onTertiaryContainer)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText("ADMIN", color = AppTheme.colorScheme.onTertiaryContainer, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelMedium)
                Insignia("SISTEMA", AppTheme.colorScheme.tertiary, AppTheme.colorScheme.onTertiary)
            }
            // rolAdmin may be null. In that case, as with a blank description, only the ADMIN
            // label and the SISTEMA badge are shown.
            rolAdmin?.descripcion?.takeIf { it.isNotBlank() }?.let { desc ->
                AppText(
                    desc,
                    color = AppTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.7f),
                    style = AppTheme.typography.labelSmall,
                )
            }
        }
    }
}

// ── Resumen permisos base del rol seleccionado ────────────────────────────────

@Composable
private fun ResumenPermisosBase(state: GestionPermisosUiState) {
    val cs = AppTheme.colorScheme
    // The expanded flag is local and starts collapsed. It resets whenever SeccionRoles stops
    // composing the summary, for example after every role is deselected.
    var expandido by remember { mutableStateOf(false) }

    // Mapa global código → descripción
    val descripciones = remember(state.todosLosPermisos) {
        state.todosLosPermisos.flatMap { it.permisos.orEmpty() }.associate { it.codigo to it.descripcion }
    }

    // Permisos de los roles recién seleccionados (no presentes originalmente)
    val deRolesNuevos: Set<String> = state.todosLosRoles
        .filter { it.id in state.rolesSeleccionados && it.id !in state.rolesOriginales }
        .flatMap { rol -> rol.permisos.map { it.codigo } }
        .toSet()

    // deRolesNuevos holds the codes of roles that are selected but were not originally assigned.
    // For example, originals {3} and selection {3, 4} give role 4's codes only. The set is not
    // limited to permisosBase.
    val totalNuevos = deRolesNuevos.size
    // Only revoked codes that are also base permissions are counted. For example, revoked {A, X}
    // with base {A, B} gives 1.
    val totalRevocados = state.permisosRevocadosSeleccionados.intersect(state.permisosBase).size

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.large)
    ) {
        // ── Fila resumen (siempre visible, toca para expandir) ────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .appHover()
                .desktopPointer(true)
                .clickable { expandido = !expandido }
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            AppIcon(AppIcons.verified, null, Modifier.size(16.dp), tint = cs.primary)

            // fill = false lets the label shrink to fit, leaving room for the badges and the
            // chevron.
            AppText(
                text = "${state.permisosBase.size} permisos base",
                color = cs.primary,
                fontWeight = FontWeight.Medium,
                style = AppTheme.typography.bodySmall,
                modifier = Modifier.weight(1f, fill = false),
            )

            // Insignias de cambios vs rol original
            if (totalNuevos > 0) {
                // Each change badge appears only when its count is above zero, so an unchanged
                // selection shows just the total.
                Insignia(
                    "+${totalNuevos} nuevos",
                    fondo = cs.successGreenContainer,
                    color = cs.successGreen,
                )
            }
            if (totalRevocados > 0) {
                Insignia(
                    "-${totalRevocados} revocados",
                    fondo = cs.errorContainer,
                    color = cs.onErrorContainer,
                )
            }

            // The weighted spacer pushes the chevron to the far right of the row.
            Spacer(Modifier.weight(1f))
            AppIcon(
                if (expandido) AppIcons.expandLess else AppIcons.expandMore,
                null,
                Modifier.size(16.dp),
                tint = cs.onSurfaceVariant,
            )
        }

        // ── Lista expandida ───────────────────────────────────────────────────
        if (expandido) {
            AppDivider()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Codes are listed alphabetically. Revoked wins over new, so a code that a new
                // role grants but that is also revoked shows in red with a lock.
                state.permisosBase.sorted().forEach { codigo ->
                    val revocado = codigo in state.permisosRevocadosSeleccionados
                    val nuevo    = codigo in deRolesNuevos
                    val tint = when {
                        revocado -> cs.error
                        nuevo    -> cs.successGreen
                        else     -> cs.onSurfaceVariant
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        AppIcon(
                            icon = when {
                                revocado -> AppIcons.lock
                                nuevo    -> AppIcons.lockOpen
                                else     -> AppIcons.key
                            },
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = tint,
                        )
                        // The code badge uses the row tint at 12% alpha for its fill, so the
                        // colour coding carries into the badge.
                        Insignia(codigo, tint.copy(alpha = 0.12f), tint)
                        // A missing or blank description leaves the badge alone. Otherwise the
                        // description is clipped to one line with an ellipsis.
                        val desc = descripciones[codigo]?.takeIf { it.isNotBlank() }
                        if (desc != null) {
                            AppText(
                                text = desc,
                                color = tint.copy(alpha = 0.65f),
                                style = AppTheme.typography.labelSmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Metadatos del módulo; si no está registrado se genera un nombre a partir del código
private fun metaDe(modulo: String): ModuloMeta = MODULO_META[modulo]
    ?: ModuloMeta("MÓDULO ${modulo.replace('_', ' ').uppercase()}")

// One module's permission group: header with number, title and active count,
// and an expandable list of permission rows.
@Composable
private fun GrupoModuloPermisos(
    numero: Int,
    meta: ModuloMeta,
    permisos: List<PermisoResponse>,
    state: GestionPermisosUiState,
    onToggle: (String) -> Unit,
) {
    // activos counts this module's permissions whose code is in state.permisosEfectivos. For
    // example, 2 effective out of 5 shows a "2/5" badge, and 0 hides the badge.
    val cs = AppTheme.colorScheme
    // Each group starts collapsed and keeps its own expanded flag. The flag is remembered by the
    // group's position in the calling loop.
    var expandido by remember { mutableStateOf(false) }
    val activos = permisos.count { it.codigo in state.permisosEfectivos }
    // Highlighted modules get a primary-tinted fill, a primary border, an eye icon and their
    // description. Other modules get a neutral fill and no border.
    val fondo = if (meta.destacado) {
        cs.primaryContainer.copy(alpha = 0.55f)
    } else {
        cs.surfaceVariant.copy(alpha = 0.45f)
    }
    val colorTitulo = if (meta.destacado) cs.onPrimaryContainer else cs.onSurface

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .then(if (meta.destacado) Modifier.border(Dimens.borderWidth, cs.primary.copy(alpha = 0.35f), AppTheme.shapes.large) else Modifier),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .appHover().desktopPointer(true)
                .clickable { expandido = !expandido }
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Insignia(numero.toString(), if (meta.destacado) cs.primary.copy(alpha = 0.15f) else cs.onSurface.copy(alpha = 0.08f), colorTitulo)
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (meta.destacado) {
                        AppIcon(AppIcons.visibility, null, Modifier.size(16.dp), cs.primary)
                    }
                    AppText(meta.titulo, color = colorTitulo, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.labelLarge)
                    if (activos > 0) {
                        Insignia("$activos/${permisos.size}", fondo = cs.secondaryContainer, color = cs.onSecondaryContainer)
                    }
                }
                // The description line is shown only for highlighted modules.
                if (meta.destacado && !meta.descripcion.isNullOrBlank()) {
                    AppText(meta.descripcion, color = colorTitulo.copy(alpha = 0.75f), style = AppTheme.typography.labelSmall)
                }
            }
            // The header shows the permission count while collapsed and "Ocultar" while expanded.
            AppText(
                if (expandido) "Ocultar" else "${permisos.size} permisos",
                color = cs.primary,
                style = AppTheme.typography.labelSmall,
            )
            AppIcon(if (expandido) AppIcons.expandLess else AppIcons.expandMore, null, Modifier.size(14.dp), cs.primary)
        }

        if (expandido) {
            AppDivider()
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // Each row gets its state from state.estadoDe and reports its own code through
                // onToggle. All rows are disabled while a save is in progress.
                permisos.forEach { permiso ->
                    PermisoRow(
                        permiso   = permiso,
                        estado    = state.estadoDe(permiso.codigo),
                        enabled   = !state.isSubmitting,
                        onToggle  = { onToggle(permiso.codigo) },
                    )
                }
            }
        }
    }
}

/**
 * Pill-shaped badge. A 999 dp corner radius is larger than half of any badge's height, so the ends
 * are fully rounded. The border reuses the text colour at 25% alpha.
 */
@Composable
private fun Insignia(texto: String, fondo: Color, color: Color) {
    val shape = RoundedCornerShape(999.dp)
    Box(
        modifier = Modifier.clip(shape).background(fondo, shape).border(Dimens.borderWidth, color.copy(alpha = 0.25f), shape).padding(horizontal = 7.dp, vertical = 2.dp),
    ) {
        AppText(texto, color = color, style = AppTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
    }
}

// One permission: its code and description on the left, its state chip and label on the right.
@Composable
private fun PermisoRow(
    permiso: PermisoResponse,
    estado: EstadoPermiso,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            // Underscores are shown as spaces, so VENTAS_ANULAR reads "VENTAS ANULAR".
            AppText(
                permiso.codigo.replace('_', ' '),
                style = AppTheme.typography.bodySmall,
                color = cs.onSurface,
                fontWeight = FontWeight.Medium,
            )
            if (permiso.descripcion.isNotBlank()) {
                AppText(permiso.descripcion, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            PermisoChip(estado, enabled, onToggle)
            // The else branch catches only SIN_ACCESO: PermisoChip's when has no else and lists
            // four states, which shows EstadoPermiso has just those values. That state gets no
            // caption.
            val sub = when (estado) {
                EstadoPermiso.CONCEDIDO -> "Concedido"
                EstadoPermiso.REVOCADO -> "Revocado"
                EstadoPermiso.POR_ROL -> "Por rol"
                else -> null
            }
            if (sub != null) AppText(sub, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        }
    }
}

// Part of the permissions management screen: the permission state chip and the small badge.
@Composable
private fun PermisoChip(estado: EstadoPermiso, enabled: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Each state maps to fill, content and border colours. Because this when has no else, adding
    // an EstadoPermiso value breaks compilation here until the value is mapped.
    val (fondo, contenido, borde) = when (estado) {
        EstadoPermiso.POR_ROL -> Triple(
            cs.secondaryContainer,
            cs.onSecondaryContainer,
            appDividerColor
        )
        EstadoPermiso.CONCEDIDO -> Triple(
            cs.successGreenContainer,
            cs.successGreen,
            cs.successGreen.copy(alpha = 0.60f)
        )
        EstadoPermiso.REVOCADO -> Triple(
            cs.warningContainer,
            cs.warningAccent,
            cs.warningAccent.copy(alpha = 0.60f)
        )
        EstadoPermiso.SIN_ACCESO -> Triple(cs.surface, cs.onSurfaceVariant, appDividerColor)
    }
    val icono = when (estado) {
        EstadoPermiso.POR_ROL -> AppIcons.verified
        EstadoPermiso.CONCEDIDO -> AppIcons.checkCircle
        EstadoPermiso.REVOCADO -> AppIcons.block
        EstadoPermiso.SIN_ACCESO -> AppIcons.add
    }
    // The label names the action a click requests, not the current state. Effective states
    // (granted or inherited from a role) offer "Quitar", and the other two offer "Conceder".
    val accion = when (estado) {
        EstadoPermiso.CONCEDIDO, EstadoPermiso.POR_ROL -> "Quitar"
        else -> "Conceder"
    }
    // The fixed 116 dp width keeps every chip the same size, so the chips line up down the column
    // whatever the label says.
    Row(
        modifier = Modifier
            .width(116.dp)
            .clip(AppTheme.shapes.small)
            .background(fondo)
            .border(Dimens.borderWidth, borde, AppTheme.shapes.small)
            .appHover(enabled = enabled)
            .desktopPointer(enabled = enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppIcon(icono, null, Modifier.size(14.dp), contenido)
        AppText(
            accion,
            style = AppTheme.typography.labelMedium,
            color = contenido,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Section header shared by both cards: a primary-tinted icon beside a bold title and a muted
 * subtitle.
 */
@Composable
private fun Encabezado(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
) {
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(icono, null, modifier = Modifier.size(Dimens.iconSize), tint = cs.primary)
        Column {
            AppText(text = titulo, style = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            AppText(text = subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}

/** Diálogo para descartar cambios sin guardar. */
@Composable
private fun DescartarCambiosDialog(
    onDescartar: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dismissing the dialog from outside runs onDismiss, which is the same callback as the
    // Cancelar button.
    val cs = AppTheme.colorScheme
    AppDialog(
        onDismissRequest = onDismiss,
        content = { DescartarCambiosDialogContenido(cs, onDismiss, onDescartar) },
    )
}

/** Datos de muestra para el Preview. */
private fun gestionEjemplo(): GestionPermisosUiState {
    // Sample catalogue of two modules with two permissions each. The CAJERO role holds the first
    // permission of each module.
    val permVentas = listOf(gestionEjemploPermiso("VENTAS_VER", "Ver ventas", "ventas"), gestionEjemploPermiso("VENTAS_ANULAR", "Anular ventas", "ventas"))
    val permNav = listOf(gestionEjemploPermiso("PANTALLA_FACTURACION", "Ver facturación", "navegacion"), gestionEjemploPermiso("PANTALLA_ADMINISTRACION", "Ver administración", "navegacion"))
    val rolCajero = RolResponse(
        id = 3L,
        codigo = "CAJERO",
        descripcion = "Cobra en caja",
        permisos = permVentas.take(1) + permNav.take(1),
    )
    val catalogo = listOf(
        PermisosPorModuloResponse(modulo = "ventas", permisos = permVentas),
        PermisosPorModuloResponse(modulo = "navegacion", permisos = permNav),
    )
    // Role 3 is original and role 4 is newly selected, so the preview shows a kept chip and a
    // NUEVO chip. One revoked code and one extra code are also set. The unnamed arguments are
    // passed by position.
    return GestionPermisosUiState(
        2L,
        "María José López",
        listOf(
            rolCajero,
            RolResponse(id = 4L, codigo = "VENDEDOR", descripcion = "Atiende y vende", permisos = permVentas),
        ),
        catalogo,
        true,
        rolesOriginales = setOf(3L),
        rolesSeleccionados = setOf(3L, 4L),
        permisosRevocadosSeleccionados = setOf("PANTALLA_ADMINISTRACION"),
        permisosExtraSeleccionados = setOf("VENTAS_ANULAR"),
    )
}

/**
 * Desktop-sized preview that uses the default values of GestionPermisosCallbacks.
 */
@Preview(name = "Gestión de acceso", widthDp = 1280, heightDp = 800)
@Composable
private fun GestionPermisosPreview() {
    TiendaAppSaaSTheme {
        GestionPermisosContent(gestionEjemplo(), GestionPermisosCallbacks())
    }
}

// Builds a sample permission with no id, for previews.
private fun gestionEjemploPermiso(codigo: String, descripcion: String, modulo: String) =
    PermisoResponse(0L, codigo, descripcion, modulo)

// Content of the save button: a progress indicator while submitting, otherwise the save icon.
@Composable
private fun RowScope.GuardarCambiosContenido(state: GestionPermisosUiState, cs: ColorScheme) {
    // The RowScope receiver means this can only be called inside a Row, such as a button's
    // content. While submitting, a spinner in the onPrimary colour replaces the save icon.
    if (state.isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(16.dp), cs.onPrimary, Dimens.progressStroke)
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        AppIcon(AppIcons.save, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText("Guardar cambios")
    }
}

// Content of the roles card.
@Composable
private fun ColumnScope.RolesCardContenido(state: GestionPermisosUiState, callbacks: GestionPermisosCallbacks) {
    // Each card has its own rememberScrollState, so the roles and permissions columns scroll
    // independently. Scrolling is applied before padding, so the padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        SeccionRoles(state, callbacks.onToggleRol)
    }
}

// Content of the permissions card: one numbered group per module.
@Composable
private fun ColumnScope.PermisosCardContenido(state: GestionPermisosUiState, callbacks: GestionPermisosCallbacks) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Encabezado(AppIcons.key, "Permisos", "Concede o quita cada permiso de este usuario.")
        // Modules are sorted by code and numbered from 1 in that order; for example, navegacion is
        // 1 and ventas is 2. A null permisos list gives a group that reads "0 permisos".
        state.todosLosPermisos.sortedBy { it.modulo }.forEachIndexed { index, grupo ->
            GrupoModuloPermisos(
                index + 1,
                metaDe(grupo.modulo),
                grupo.permisos ?: emptyList(),
                state,
                callbacks.onTogglePermiso,
            )
        }
    }
}

// Content area of the access management screen: header with breadcrumb and actions,
// save error, and the loading, error or loaded body.
@Composable
private fun GestionPermisosScreenContent(
    state: GestionPermisosUiState,
    callbacks: GestionPermisosCallbacks,
    cs: ColorScheme
) {
    // The top padding is left out because the header row adds its own vertical spacing.
    Column(
        modifier = Modifier.fillMaxSize().padding(
            start = Dimens.spaceExtraLarge,
            end = Dimens.spaceExtraLarge,
            bottom = Dimens.spaceExtraLarge,
        )
    ) {

        // ── Header ────────────────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // The "Usuarios" breadcrumb entry calls onSalir, the same as Escape and the exit
                // button. The last entry has no action.
                AppBreadcrumb(entries = listOf(
                    AppBreadcrumbEntry(label = "Usuarios", onClick = callbacks.onSalir),
                    AppBreadcrumbEntry(label = "Gestión de acceso"),
                ))
                AppText("Gestión de acceso", style = AppTheme.typography.headlineMedium, color = cs.onSurface, fontWeight = FontWeight.Bold)
                if (state.nombreUsuario.isNotBlank()) {
                    AppText(state.nombreUsuario, color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = AppTheme.typography.bodyMedium)
                }
            }
            // Exiting is disabled while a save is in progress.
            AppTextButton(onClick = callbacks.onSalir, enabled = !state.isSubmitting) { AppText("Salir sin guardar") }
            // Saving needs loaded data, no save already running, and at least one selected role
            // unless the user is admin. For example, a non-admin with every role deselected cannot
            // save.
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = state.cargado && !state.isSubmitting && (state.rolesSeleccionados.isNotEmpty() || state.esAdmin),
            ) {
                // While submitting, the button shows a 16 dp spinner and "Guardando..." in place
                // of the label.
                if (state.isSubmitting) { CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = cs.onPrimary); Spacer(Modifier.width(8.dp)); AppText("Guardando...") }
                else AppText("Guardar cambios")
            }
        }

        // ── Error guardar ─────────────────────────────────────────────────────
        state.mensajeError?.let {
            // The save error is shown above the body in every load state.
            ErrorGuardado(it)
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        // ── Cuerpo ────────────────────────────────────────────────────────────
        when {
            // The load error is checked first, and only while data is not loaded. Once loaded,
            // state.error is no longer consulted here.
            !state.cargado && state.error != null -> ErrorStateView(description = state.error, onRefresh = callbacks.onReintentar, modifier = Modifier.fillMaxSize())
            !state.cargado -> Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.Top) {
                // The skeleton uses the same 0.9 and 1.1 weights as the loaded cards, so the
                // layout does not jump when data arrives.
                Box(modifier = Modifier.weight(0.9f), contentAlignment = Alignment.TopStart) { ShimmerBlock(height = 260.dp) }
                Box(modifier = Modifier.weight(1.1f), contentAlignment = Alignment.TopStart) { ShimmerBlock(height = 420.dp) }
            }
            else -> Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.Top) {
                AppElevatedCard(modifier = Modifier.weight(0.9f).fillMaxHeight()) {
                    RolesCardContenido(state, callbacks)
                }
                AppElevatedCard(modifier = Modifier.weight(1.1f).fillMaxHeight()) {
                    PermisosCardContenido(state, callbacks)
                }
            }
        }
    }
}

// Chips of the roles section: the admin chip (only for admins) followed by one chip per role.
@Composable
private fun FlowRowScope.SeccionRolesChips(
    state: GestionPermisosUiState,
    onToggleRol: (Long) -> Unit
) {
    if (state.esAdmin) {
        ChipAdmin(state.rolAdmin)
    }
    state.todosLosRoles.forEach { rol ->
        val seleccionado = state.rolesSeleccionados.contains(rol.id)
        val original = state.rolesOriginales.contains(rol.id)
        // The click lambda is remembered per role and callback, so the chip receives the same
        // instance across recompositions until either changes. All chips are disabled while
        // submitting.
        ChipRolGestion(
            rol = rol,
            seleccionado = seleccionado,
            original = original,
            enabled = !state.isSubmitting,
            onClick = remember(onToggleRol, rol) { { onToggleRol(rol.id) } }
        )
    }
}

// Content of the dialog that asks to confirm discarding the pending changes.
@Composable
private fun DescartarCambiosDialogContenido(
    cs: ColorScheme,
    onDismiss: () -> Unit,
    onDescartar: () -> Unit
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        AppText(
            text = "Descartar cambios",
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge
        )
        AppText(
            text = "Los cambios en los roles y permisos de este usuario no se guardar\u00e1n.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium
        )
        // The buttons align to the end. Cancelar runs onDismiss, and the destructive Descartar
        // runs onDescartar.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            AppTextButton(onClick = onDismiss) {
                AppText("Cancelar")
            }
            AppButton(
                onClick = onDescartar,
                isDestructive = true
            ) {
                AppText("Descartar")
            }
        }
    }
}
