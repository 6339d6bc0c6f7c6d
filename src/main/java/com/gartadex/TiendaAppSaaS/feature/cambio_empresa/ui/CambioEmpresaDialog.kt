/*
 * Draws the company-switch dialog as a small state machine driven entirely by
 * CambioEmpresaUiState, which the caller owns and replaces. CambioEmpresaDialog decides when
 * dismissal is allowed, then hands the state to CambioEmpresaDialogContenido, which shows exactly
 * one step: single-session confirmation, password entry, waiting, or the company list, in that
 * priority. The list step keeps the only extra state, a keyboard-marked company id, and shares it
 * with the lazy rows so arrows, Enter and clicks agree on which row is marked. Every user action
 * is forwarded to a callback, and each step requests focus when it first appears so its key
 * handlers work at once.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EstadoEmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocales
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

/**
 * Entry point of the dialog; it holds no state of its own and derives everything from state on
 * each recomposition, so showing a different step only requires the caller to change the state
 * fields.
 */
@Composable
fun CambioEmpresaDialog(
    state: CambioEmpresaUiState,
    onSeleccionar: (EmpresaCambio) -> Unit,
    onCerrar: () -> Unit,
    onReintentar: () -> Unit,
    onContrasena: (String) -> Unit,
    onConfirmarContrasena: () -> Unit,
    onCancelarContrasena: () -> Unit,
    onConfirmarSesionUnica: () -> Unit,
    onCancelarSesionUnica: () -> Unit,
    onCancelarCambio: () -> Unit,
) {
    // Busy means a company was already picked or activation is running; for example
    // empresaElegidaId = 7 with activando = false still counts as busy.
    val ocupado = state.empresaElegidaId != null || state.activando

    // Vista de lista: sin sub-estado de sesión única, contraseña ni espera.
    val esLista = state.confirmarSesionUnica == null &&
        state.empresaContrasena == null && !state.esperando

    // The dismiss lambda is remembered with ocupado, state and onCerrar as keys, so it is rebuilt
    // whenever any of them changes and never acts on stale flags; it ignores dismissal while busy,
    // except on the waiting step, which can always be closed.
    AppDialog(
        remember(ocupado, state, onCerrar) { { if (!ocupado || state.esperando) onCerrar() } },
        Modifier.heightIn(max = Dimens.dialogMaxHeight),
        Dimens.largeDialogWidth,
        false,
        esLista,
    ) {
        // Arguments are positional and several share the type () -> Unit, so their order must
        // match the parameter list of CambioEmpresaDialogContenido exactly; swapping two would
        // compile and silently wire a button to the wrong action.
        CambioEmpresaDialogContenido(state, onConfirmarSesionUnica, onCancelarSesionUnica, onContrasena, onConfirmarContrasena, onCancelarContrasena, onCancelarCambio, onSeleccionar, onCerrar, onReintentar)
    }
}

/**
 * Opacity used for rows that are not the chosen one while a switch is in progress; 1f is used
 * otherwise.
 */
private const val ALFA_FILA_ATENUADA = 0.45f

// ── Paso 1: lista de empresas ──────────────────────────────────────────────────

@Composable
private fun PasoLista(
    state: CambioEmpresaUiState,
    onSeleccionar: (EmpresaCambio) -> Unit,
    onCerrar: () -> Unit,
    onReintentar: () -> Unit,
) {
    // The list step's busy flag looks only at empresaElegidaId, unlike the dialog-level one, which
    // also counts activando.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val ocupado = state.empresaElegidaId != null
    // Only selectable companies take part in arrow navigation and Enter; the filtered list is
    // recomputed only when the empresas list instance changes.
    val seleccionables = remember(state.empresas) { state.empresas.filter { it.seleccionable } }
    // Marcada por identidad del registro (empresaId), no por índice.
    // null = ninguna marcada (Enter no hace nada).
    val marcada = remember { mutableStateOf<Long?>(null) }
    // Reading marcadaId, including from inside the remembered key lambda, reads marcada.value at
    // call time, so the handler always sees the current mark even though it is not a remember key.
    var marcadaId by marcada
    val focus = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Foco para las teclas (flechas/Enter/Esc), inmediato al abrir.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Scroll reactivo: si la marcada cambia, la fila queda a la vista.
    LaunchedEffect(marcadaId) {
        // The index is searched in the full empresas list, not in seleccionables, because the
        // LazyColumn shows every row; with rows [A (not selectable), B, C] and C marked, idx is 2.
        // A null or vanished id gives -1 and no scroll.
        val idx = state.empresas.indexOfFirst { it.empresaId == marcadaId }
        if (idx >= 0) listState.mostrarItem(idx)
    }

    // The handler is rebuilt when busy state, the selectable list or the callbacks change;
    // returning true consumes the key so it does not bubble to outer handlers, and returning false
    // lets other keys pass through.
    val onKey: (KeyEvent) -> Boolean = remember(ocupado, seleccionables, onSeleccionar, onCerrar) {
        { e ->
            when (e.key) {
                // Flechas mueven la marcada en KeyDown; con ocupado se consumen
                // pero no se mueve la marcada.
                Key.DirectionDown, Key.DirectionUp -> {
                    // Example with three selectable companies: nothing marked (i = -1) means
                    // either arrow marks index 0; Down from index 2 stays at 2 and Up from 0 stays
                    // at 0 because of coerceIn, so the mark never wraps around.
                    if (!ocupado && e.type == KeyEventType.KeyDown && seleccionables.isNotEmpty()) {
                        val i = seleccionables.indexOfFirst { it.empresaId == marcadaId }
                        val df = if (e.key == Key.DirectionDown) 1 else -1
                        val ni = if (i < 0) 0 else (i + df).coerceIn(seleccionables.indices)
                        marcadaId = seleccionables[ni].empresaId
                    }
                    // Arrows are consumed even when nothing moves (busy, KeyUp, or an empty list),
                    // so they never reach outer handlers.
                    true
                }
                // Enter en KeyUp selecciona la marcada, salvo con ocupado.
                Key.Enter, Key.NumPadEnter -> {
                    if (!ocupado && e.type == KeyEventType.KeyUp) {
                        // Only a marked company that is still selectable is chosen; if a refresh
                        // made the marked one unselectable or removed it, Enter does nothing.
                        seleccionables.firstOrNull { it.empresaId == marcadaId }?.let(onSeleccionar)
                    }
                    true
                }
                // Escape cierra al soltar la tecla.
                Key.Escape -> {
                    // Unlike arrows and Enter, Escape is not gated on the list step's busy flag
                    // and calls onCerrar on every KeyUp.
                    if (e.type == KeyEventType.KeyUp) onCerrar()
                    true
                }
                else -> false
            }
        }
    }

    // The column is made focusable so it can hold the initial focus requested above; onKeyEvent
    // runs in the bubbling phase, so when a row has focus the row's onPreviewKeyEvent sees Enter
    // first and consumes it before it gets here.
    Column(
        modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            .focusRequester(focus)
            .onKeyEvent(onKey)
            .focusable(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        // Cabecera: icono + título, con un indicador mientras la lista refresca
        // (solo si ya hay empresas a la vista).
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Decorative header icon; its null contentDescription keeps it out of accessibility
            // announcements.
            AppSurface(
                modifier = Modifier.size(Dimens.stateIconSize),
                shape = AppTheme.shapes.medium,
                color = cs.primaryContainer,
                contentColor = cs.onPrimaryContainer,
            ) {
                Icon(Icons.Default.Home, contentDescription = null)
            }
            AppText("Cambiar de empresa", fontWeight = FontWeight.Bold, style = ty.titleLarge)
            // The small header spinner is only for a refresh over an already visible list; the
            // first load with no companies uses the large centered spinner below instead.
            if (state.actualizando && state.empresas.isNotEmpty()) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(Dimens.smallIconSize),
                    strokeWidth = Dimens.progressStroke,
                )
            }
        }

        when {
            // Branches are checked in order, so an error message replaces the list only when there
            // are no companies; a failed refresh with cached companies still shows the list.
            state.cargando && state.empresas.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
                    contentAlignment = Alignment.Center,
                ) { AppCircularProgressIndicator() }
            }

            state.mensaje != null && state.empresas.isEmpty() -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The message is shown in the error color with a retry button that calls
                    // onReintentar; nothing else on this step is disabled here.
                    AppText(text = state.mensaje, style = ty.bodyMedium, color = cs.error)
                    AppTextButton(onClick = onReintentar) { AppText("Reintentar") }
                }
            }

            else -> {
                // Offline notice shown above the list; the list itself is still drawn from
                // whatever companies the state holds.
                if (state.sinConexion) {
                    AppText(
                        text = "Sin conexión. Solo aparecen las empresas guardadas en este equipo.",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // weight(1f) gives the list the height left inside the dialog's maximum height, so
                // the Cancelar row below stays visible however many companies there are.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // Keying by empresaId keeps each row's state across refreshes. Duplicate keys
                    // make LazyColumn throw.
                    // The chosen row shows a spinner while every row is disabled.
                    ListaEmpresas(state, ocupado, onSeleccionar, marcada)
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End,
        ) {
            // Cancelar is disabled only while activando; while a company is merely chosen it stays
            // enabled.
            AppTextButton(onClick = onCerrar, enabled = !state.activando) { AppText("Cancelar") }
        }
    }
}

/**
 * One selectable card per company; the caller decides marked, chosen, dimmed and enabled, and this
 * function combines them with the company's own seleccionable flag.
 */
@Composable
internal fun FilaEmpresa(
    empresa: EmpresaCambio, pendientes: PendientesLocales?, marcada: Boolean, elegida: Boolean,
    atenuada: Boolean, enabled: Boolean, onMarcar: () -> Unit, onEntrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // A row can be used only when the company is selectable and the list is not busy.
    val habilitada = empresa.seleccionable && enabled
    // The marked highlight is shown only on a usable row; a marked row becomes unhighlighted while
    // busy and highlighted again afterwards, because the mark itself is kept.
    val seleccionada = marcada && habilitada
    // Dimming changes only the alpha; it neither disables the row nor changes its layout.
    val fila = Modifier.fillMaxWidth().alpha(if (atenuada) ALFA_FILA_ATENUADA else 1f)
    // Enter sobre la fila dispara el ingreso si está habilitada; la tecla Enter se consume siempre.
    val onKey = remember(habilitada, onEntrar) {
        { event: KeyEvent ->
            val esEnter = event.key == Key.Enter || event.key == Key.NumPadEnter
            // Enter is consumed even when the row is disabled or on KeyDown, so it never reaches
            // PasoLista's handler while a row has focus.
            if (esEnter) {
                if (habilitada && event.type == KeyEventType.KeyUp) onEntrar()
                true
            } else false
        }
    }
    // onPreviewKeyEvent runs before the key handlers of the card and of its ancestors' onKeyEvent,
    // so Enter on a focused row calls onEntrar directly.
    AppSelectableCard(seleccionada, onMarcar, fila.onPreviewKeyEvent(onKey), habilitada) {
        Column { FilaEmpresaContent(empresa, cs, elegida, pendientes) }
    }
}

// Texto "N ventas y M cotizaciones sin subir"; sin pendientes devuelve null.
fun textoPendientes(p: PendientesLocales?): String? {
    // Returns null for no data or a zero total so callers can skip the line entirely.
    if (p == null || p.total == 0) return null
    // Singular and plural are chosen per count; zero drops that part, so ventas = 2 and
    // cotizaciones = 1 give "2 ventas y 1 cotización sin subir", and ventas = 0 with cotizaciones
    // = 3 gives "3 cotizaciones sin subir".
    val ventas = when (p.ventas) { 0 -> null; 1 -> "1 venta"; else -> "${p.ventas} ventas" }
    val cotizaciones = when (p.cotizaciones) {
        0 -> null; 1 -> "1 cotización"; else -> "${p.cotizaciones} cotizaciones"
    }
    // listOfNotNull drops the null parts, so " y " only appears when both counts are present.
    return listOfNotNull(ventas, cotizaciones).joinToString(" y ") + " sin subir"
}

@Composable
private fun PasoContrasena(
    state: CambioEmpresaUiState,
    onContrasena: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // Password step for a company that needs a password on this device; every input is forwarded
    // to the caller, which owns the typed text, the error and the sending flag.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // This step is reached only when empresaContrasena is non-null; checkNotNull throws
    // IllegalStateException if it is composed without one.
    val empresa = checkNotNull(state.empresaContrasena)
    // While sending, the field, the buttons and the keyboard shortcuts are all inert.
    val enviando = state.enviandoContrasena
    // Focus goes to the password field so the user can type at once.
    val focus = remember { FocusRequester() }
    // Show or hide state is local to the step, so it resets to hidden each time the step leaves
    // the composition and comes back.
    val visible = remember { mutableStateOf(false) }

    // Runs once per entry into this step, because the Unit key never changes.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // Preview handlers run before the text field sees the key, so Enter confirms instead of
    // reaching the field, and Escape cancels from anywhere in the step.
    Column(
        modifier = Modifier
            .padding(Dimens.dialogContentPadding)
            // Enter confirma el cambio y Esc cancela, ambos en el key UP y salvo
            // mientras se envía; las dos teclas se consumen siempre.
            .onPreviewKeyEvent { event ->
                when (event.key) {
                    // Escape is consumed even while sending, so it cannot reach the dialog and
                    // close it mid-request.
                    Key.Escape -> {
                        if (!enviando && event.type == KeyEventType.KeyUp) onCancelar()
                        true
                    }
                    // Enter triggers the same confirm action as the button, with the same sending
                    // guard.
                    Key.Enter, Key.NumPadEnter -> {
                        if (!enviando && event.type == KeyEventType.KeyUp) onConfirmar()
                        true
                    }
                    else -> false
                }
            },
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // The back arrow calls the same cancel callback as the Cancelar button below.
            AppIconButton(onClick = onCancelar, enabled = !enviando) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
            }
            Column(Modifier.weight(1f)) {
                // A long company name is cut to one line with an ellipsis so the header height
                // stays fixed.
                AppText(
                    empresa.nombre,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.titleMedium,
                )
                AppText(
                    "Primera vez en esta empresa desde este equipo",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }
        }

        // Aviso opcional sobre la contraseña.
        state.avisoContrasena?.let { aviso ->
            AppText(
                aviso,
                color = cs.onSurfaceVariant,
                style = ty.bodyMedium,
            )
        }

        // Shows state.regionUsuario under the given label, as read-only text.
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(
                "Correo",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall,
            )
            AppText(
                state.regionUsuario,
                fontWeight = FontWeight.SemiBold,
                style = ty.bodyMedium,
            )
        }

        // The error text doubles as the field's supporting text, and its presence alone switches
        // the field to the error style.
        AppTextField(
            value = state.contrasena,
            onValueChange = onContrasena,
            label = "Contraseña",
            placeholder = "Escribe tu contraseña",
            modifier = Modifier.fillMaxWidth().focusRequester(focus),
            supportingText = state.errorContrasena,
            isError = state.errorContrasena != null,
            visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            enabled = !enviando,
            leadingIcon = {
                Icon(Icons.Filled.Lock, contentDescription = null)
            },
            trailingIcon = {
                AppIconButton(
                    onClick = { visible.value = !visible.value },
                    enabled = !enviando,
                ) {
                    // The icon and its description flip together with the visible flag, so screen
                    // readers announce the action the button will take next.
                    Icon(
                        if (visible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = if (visible.value) "Ocultar contraseña" else "Mostrar contraseña",
                    )
                }
            },
        )

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancelar and the back arrow share the same callback and are both disabled while
            // sending.
            AppTextButton(onClick = onCancelar, enabled = !enviando) {
                AppText("Cancelar")
            }
            Spacer(Modifier.width(Dimens.spaceMedium))
            // While sending, the label is replaced by a small spinner, and the disabled button
            // prevents a second submission.
            AppButton(onClick = onConfirmar, enabled = !enviando) {
                if (enviando) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp,
                        color = cs.onSurfaceVariant,
                    )
                } else {
                    AppText("Confirmar cambio")
                }
            }
        }
    }
}

// Confirmation step shown before entering a single-session device (screen or point of sale).
// It builds the title and message from the pending session and wires the confirm and
// cancel buttons, including Escape to cancel and focus on entry.
@Composable
private fun PasoConfirmarSesionUnica(
    pendiente: ConfirmarSesionUnica,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    val colores = AppTheme.colorScheme
    val tipografia = AppTheme.typography
    val nombreEmpresa = pendiente.empresa.nombre
    // The title is also reused as the confirm button's label, so the button text matches the
    // device type.
    val titulo = if (pendiente.esTv) "Entrar a la pantalla" else "Entrar al punto de venta"
    val texto = if (pendiente.esTv) {
        "Este equipo es una pantalla de $nombreEmpresa. Al entrar se abrirá la " +
            "pantalla y se cerrarán tus otras sesiones en este equipo. Para volver tendrás " +
            "que iniciar sesión de nuevo."
    } else {
        // When the device has no register code, the message uses "POS" in its place.
        val caja = pendiente.codigoCaja ?: "POS"
        "Este equipo es la caja $caja de $nombreEmpresa. Al entrar se abrirá el punto " +
            "de venta y se cerrarán tus otras sesiones en este equipo. Para volver tendrás que " +
            "iniciar sesión de nuevo."
    }
    // Focus goes to the confirm button rather than to Volver when the step appears.
    val foco = remember { FocusRequester() }
    LaunchedEffect(Unit) { foco.requestFocus() }
    // Only Escape is intercepted here; it is consumed on both key phases and cancels on KeyUp,
    // with no busy guard on this step.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding).onPreviewKeyEvent { event ->
            if (event.key == Key.Escape) {
                if (event.type == KeyEventType.KeyUp) onCancelar()
                true
            } else {
                false
            }
        },
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = titulo,
            style = tipografia.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        AppText(
            text = texto,
            style = tipografia.bodyMedium,
            color = colores.onSurfaceVariant,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Volver calls the same cancel callback as Escape.
            AppTextButton(onClick = onCancelar) { AppText("Volver") }
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppButton(
                onClick = onConfirmar,
                modifier = Modifier.focusRequester(foco),
            ) {
                AppText(titulo)
            }
        }
    }
}

/**
 * Waiting step shown while state.esperando is true; the flag passed in comes from
 * state.encolandoVentas and selects both the message and the button label.
 */
@Composable
private fun PasoEsperando(esperandoEscrituras: Boolean, onCancelar: () -> Unit) {
    val ty = AppTheme.typography
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppCircularProgressIndicator()
        // True means ongoing operations are awaited; false means uploads of sales and quotes are
        // awaited.
        AppText(
            text = if (esperandoEscrituras) {
                "Esperando a que terminen las operaciones en curso"
            } else {
                "Esperando a que terminen de subir las ventas y cotizaciones"
            },
            style = ty.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // Both labels call the same onCancelarCambio callback; only the wording differs with the
        // flag.
        AppTextButton(
            onClick = onCancelar,
            content = {
                AppText(if (esperandoEscrituras) "Cancelar cambio" else "Esperar en segundo plano")
            },
        )
    }
}

/**
 * Preview with every callback as a no-op; the step shown depends on CambioEmpresaUiState's default
 * values.
 */
@Preview
@Composable
private fun CambioEmpresaDialogPreview() {
    TiendaAppSaaSTheme {
        CambioEmpresaDialog(
            state = CambioEmpresaUiState(visible = true), onSeleccionar = {}, onCerrar = {}, onReintentar = {},
            onContrasena = {}, onConfirmarContrasena = {}, onCancelarContrasena = {},
            onConfirmarSesionUnica = {}, onCancelarSesionUnica = {}, onCancelarCambio = {},
        )
    }
}

/**
 * Contenido del diálogo: muestra, en orden de prioridad, la confirmación de sesión única,
 * el ingreso de contraseña, la espera antes del cambio o la lista de empresas.
 */
@Composable
private fun CambioEmpresaDialogContenido(
    state: CambioEmpresaUiState,
    onConfirmarSesionUnica: () -> Unit,
    onCancelarSesionUnica: () -> Unit,
    onContrasena: (String) -> Unit,
    onConfirmarContrasena: () -> Unit,
    onCancelarContrasena: () -> Unit,
    onCancelarCambio: () -> Unit,
    onSeleccionar: (EmpresaCambio) -> Unit,
    onCerrar: () -> Unit,
    onReintentar: () -> Unit,
) {
    // Order matters: if several sub-states are set at once, single-session confirmation wins over
    // password, and password wins over waiting; the list appears only when none are set, matching
    // esLista in CambioEmpresaDialog.
    when {
        // The pending confirmation value is passed straight through; its company, device type and
        // register code drive the texts.
        state.confirmarSesionUnica != null -> PasoConfirmarSesionUnica(
            pendiente = state.confirmarSesionUnica,
            onConfirmar = onConfirmarSesionUnica,
            onCancelar = onCancelarSesionUnica,
        )
        state.empresaContrasena != null -> PasoContrasena(
            state = state,
            onContrasena = onContrasena,
            onConfirmar = onConfirmarContrasena,
            onCancelar = onCancelarContrasena,
        )
        // The waiting flag comes from encolandoVentas, and cancelling here calls onCancelarCambio
        // rather than onCerrar.
        state.esperando -> PasoEsperando(state.encolandoVentas, onCancelarCambio)
        else -> PasoLista(
            state = state,
            onSeleccionar = onSeleccionar,
            onCerrar = onCerrar,
            onReintentar = onReintentar,
        )
    }
}

// Helpers that draw the rows of the company list: the leading initial,
// the role chips and the list items.
@Composable
private fun InicialEmpresa(empresa: EmpresaCambio) {
    // First letter of the company name, or "E" when the name is blank
    val letra = empresa.nombre.trim().take(1).uppercase().ifBlank { "E" }
    // Example: " acme" trims to "acme", takes "a" and uppercases it to "A"; a blank name such as "
    // " gives "" and falls back to "E".
    Box(contentAlignment = Alignment.Center) {
        AppText(
            text = letra,
            fontWeight = FontWeight.Bold,
            style = AppTheme.typography.titleMedium
        )
    }
}

/**
 * Normalizes the role text to first-letter-capitalized: "ADMIN" becomes "Admin" and "cajero"
 * becomes "Cajero".
 */
@Composable
private fun RolEtiqueta(rol: String, cs: ColorScheme) {
    AppText(
        text = rol.lowercase().replaceFirstChar { it.uppercase() },
        modifier = Modifier.padding(
            horizontal = Dimens.spaceMedium,
            vertical = Dimens.spaceSmall
        ),
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall
    )
}

/**
 * Being a FlowRowScope extension, the chips wrap onto new lines when they do not fit; one chip is
 * drawn per list entry, so repeated roles appear repeatedly.
 */
@Composable
private fun FlowRowScope.FilaRoles(empresa: EmpresaCambio, cs: ColorScheme) {
    empresa.roles.forEach { rol ->
        AppSurface(
            shape = AppTheme.shapes.extraSmall,
            color = cs.surface
        ) {
            RolEtiqueta(rol = rol, cs = cs)
        }
    }
}

/**
 * Adds one lazy item per company, in the order of state.empresas, including companies that are not
 * selectable.
 */
private fun LazyListScope.ListaEmpresas(
    state: CambioEmpresaUiState,
    ocupado: Boolean,
    onSeleccionar: (EmpresaCambio) -> Unit,
    marcadaId: MutableState<Long?>
) {
    // Row keys come from empresaId, so the marked and chosen flags follow the company across
    // refreshes, not the row position.
    items(state.empresas, key = { it.empresaId }) { empresa ->
        val elegida = state.empresaElegidaId == empresa.empresaId
        // With company 3 chosen, row 3 gets elegida = true and atenuada = false while every other
        // row is dimmed, and all rows get enabled = false; a click both marks the row and selects
        // it, whereas arrows only mark.
        FilaEmpresa(
            empresa, state.pendientesPorEmpresa[empresa.empresaId], marcadaId.value == empresa.empresaId,
            elegida, ocupado && !elegida, !ocupado,
            onMarcar = { marcadaId.value = empresa.empresaId; onSeleccionar(empresa) },
            onEntrar = { onSeleccionar(empresa) },
        )
    }
}

// Draws one company row: its avatar, name, roles, status, pending-sync note
// and selection or state icon.
@Composable
private fun ColumnScope.FilaEmpresaContent(
    empresa: EmpresaCambio,
    cs: ColorScheme,
    elegida: Boolean,
    pendientes: PendientesLocales?,
) {
    // The content is laid out in three parts: the avatar on the left, the text column taking the
    // remaining width, and an optional trailing indicator.
    Row(
        modifier = Modifier.padding(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Non-selectable companies get a muted avatar so they read as inactive even before the
        // status text.
        AppSurface(
            modifier = Modifier.size(Dimens.companyAvatarSize),
            shape = AppTheme.shapes.medium,
            color = if (empresa.seleccionable) cs.primary else cs.surfaceVariant,
            contentColor = if (empresa.seleccionable) cs.onPrimary else cs.onSurfaceVariant,
        ) { InicialEmpresa(empresa) }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // The current company keeps the full text color even if it is not selectable; other
            // non-selectable companies are muted.
            AppText(
                text = empresa.nombre,
                style = AppTheme.typography.bodyLarge,
                color = if (empresa.seleccionable || empresa.estado == EstadoEmpresaCambio.ACTUAL)
                    cs.onSurface else cs.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The role row is skipped entirely when there are no roles, so no empty gap is left in
            // the spacing.
            if (empresa.roles.isNotEmpty()) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) { FilaRoles(empresa, cs) }
            }
            // Used as an expression, this when must cover every EstadoEmpresaCambio value, so
            // adding a new state stops compilation until it gets a label and color here.
            val (textoEstado, colorEstado) = when (empresa.estado) {
                EstadoEmpresaCambio.ACTUAL -> "Actual" to cs.primary
                EstadoEmpresaCambio.LISTA -> "Lista" to cs.onSurfaceVariant
                EstadoEmpresaCambio.PIDE_CONTRASENA -> "Pide contraseña" to cs.onSurfaceVariant
                // A company without access shows its specific reason when one is provided,
                // otherwise the generic "Sin acceso", always in the error color.
                EstadoEmpresaCambio.SIN_ACCESO -> (empresa.motivoSinAcceso ?: "Sin acceso") to cs.error
            }
            AppText(
                text = textoEstado,
                style = AppTheme.typography.labelSmall,
                color = colorEstado,
            )
            // The pending-uploads line appears only when textoPendientes returns text, meaning
            // there is something left to upload.
            val pendientesTexto = textoPendientes(pendientes)
            if (pendientesTexto != null) {
                AppText(
                    text = pendientesTexto,
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
        when {
            // The first matching case wins: the spinner on the chosen row hides its status icon,
            // and LISTA and SIN_ACCESO rows get no trailing icon at all.
            elegida -> AppCircularProgressIndicator(
                modifier = Modifier.size(Dimens.smallIconSize),
                strokeWidth = Dimens.progressStroke,
            )
            empresa.estado == EstadoEmpresaCambio.ACTUAL ->
                AppIcon(AppIcons.checkCircle, contentDescription = "Empresa actual", tint = cs.primary)
            empresa.estado == EstadoEmpresaCambio.PIDE_CONTRASENA ->
                AppIcon(AppIcons.lock, contentDescription = "Pide contraseña", tint = cs.onSurfaceVariant)
        }
    }
}

// Small composable pieces used by the password, confirmation and waiting steps of the
// company-switch dialog.
@Composable
private fun RowScope.BotonEntrar(
    enviando: Boolean,
    cs: ColorScheme,
) {
    // As a RowScope extension, the spinner and the "Entrar" label sit side by side, with a spacer
    // only while sending.
    if (enviando) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(Dimens.smallIconSize),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
    }
    AppText(text = "Entrar")

}

@Composable
private fun PasoContrasenaBotonVisibilidad(
    enviando: Boolean,
    visible: MutableState<Boolean>,
) {
    // Toggles a visibility flag owned by the caller, so the text field reading the same
    // MutableState switches its transformation when it is pressed.
    AppIconButton(
        onClick = { visible.value = !visible.value },
        enabled = !enviando,
        content = {
            AppIcon(
                imageVector = if (visible.value) AppIcons.visibilityOff else AppIcons.visibility,
                contentDescription = if (visible.value) "Ocultar contraseña" else "Mostrar contraseña",
            )
        },
    )
}

@Composable
private fun RowScope.ConfirmarTexto(titulo: String) {
    // Places the given title as a plain text label inside the calling row.
    AppText(text = titulo)

}

@Composable
private fun RowScope.EsperandoTexto(esperandoEscrituras: Boolean) {
    // The label depends on the flag: "Cancelar cambio" when waiting for writes, otherwise
    // "Cancelar".
    AppText(text = if (esperandoEscrituras) "Cancelar cambio" else "Cancelar")

}
