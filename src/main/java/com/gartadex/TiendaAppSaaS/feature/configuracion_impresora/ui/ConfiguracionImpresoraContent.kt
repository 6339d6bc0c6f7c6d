/*
 * Renders the printer settings screen from a ConfiguracionImpresoraUiState and sends every user
 * action out through the ConfiguracionImpresoraActions callbacks, keeping no state of its own.
 * Filter chips switch between two views: the ticket view stacks one card per printer role, an
 * optional file-output row and the ticket design card with its preview, while the label view edits
 * the label printer's size, orientation and offsets. The printer wizard, the label-printer wizard
 * and the two delete confirmations are drawn after the scrolling column, and each appears whenever
 * its state field is set. Tarjeta, Opcion and ConfirmarDialog are the shared building blocks for
 * these sections.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogActions
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Pantalla de impresoras: impresoras de tickets por rol con su asistente, el diseño del ticket con
 * su vista previa y la etiquetadora. Sin estado propio: todo cambio sale por [actions].
 */
@Composable
fun ConfiguracionImpresoraContent(
    state: ConfiguracionImpresoraUiState,
    actions: ConfiguracionImpresoraActions,
) {
    // The padding comes after verticalScroll, so it sits inside the scrolled content and scrolls
    // with it rather than framing a fixed viewport.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        AppText("Impresoras", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // One filter chip per DetalleImpresoras entry, in enum order. Only the chip equal to
        // state.detalle shows as selected, and tapping a chip only reports it through
        // onSetModoVistaPrevia; the view changes when whoever owns the state updates detalle.
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            DetalleImpresoras.entries.forEach { d ->
                AppFilterChip(
                    selected = state.detalle == d,
                    onClick = { actions.onSetModoVistaPrevia(d) },
                    label = { AppText(d.label) },
                )
            }
        }
        // The selected detail decides which block fills the column, and the two blocks never show
        // together.
        when (state.detalle) {
            DetalleImpresoras.TICKET -> {
                // A card is drawn for every RolImpresora entry, even for roles with no printers
                // yet, so each role always offers its own add button.
                RolImpresora.entries.forEach { rol -> SeccionRol(rol, state, actions) }
                // The file-output row appears only when mostrarArchivo is set. When no folder is
                // known, the null falls back to an empty string and the text ends right after the
                // colon.
                if (state.mostrarArchivo) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        AppText("Tickets a archivo: ${state.carpetaArchivo ?: ""}", modifier = Modifier.weight(1f))
                        AppTextButton(onClick = actions.onAbrirCarpetaArchivo, text = "Abrir carpeta")
                    }
                }
                SeccionTicket(state, actions)
            }
            DetalleImpresoras.ETIQUETAS -> SeccionEtiquetas(state, actions)
        }
    }

    // These dialogs sit outside the Column, so they overlay the screen instead of scrolling with
    // it. Each one is driven by its own state field, and nothing here stops two of them from
    // showing at once.
    state.asistente?.let { AsistenteImpresoraDialog(it, state, actions) }
    // The printer waiting to be deleted is held in state.confirmarEliminar and its name goes into
    // the prompt. Confirming or cancelling only calls back, so clearing this state is left to the
    // caller.
    state.confirmarEliminar?.let { imp ->
        ConfirmarDialog(
            texto = "¿Eliminar la impresora «${imp.nombre}»?",
            onConfirmar = actions.onConfirmarEliminar,
            onCancelar = actions.onCancelarEliminar,
        )
    }
    state.asistenteEtiquetadora?.let { AsistenteEtiquetadoraDialog(it, actions) }
    // Unlike printers, the label printer's confirmation is a plain flag, because state holds at
    // most one label printer in etiquetadora.
    if (state.confirmarEliminarEtiquetadora) {
        ConfirmarDialog(
            texto = "¿Quitar la etiquetadora configurada?",
            onConfirmar = actions.onConfirmarEliminarEtiquetadora,
            onCancelar = actions.onCancelarEliminarEtiquetadora,
        )
    }
}

/**
 * Full-width titled card used by every section here. It shows a bold title, then a small subtitle
 * that is left out entirely when null, then the caller's content, all with medium spacing.
 */
@Composable
private fun Tarjeta(titulo: String, subtitulo: String? = null, contenido: @Composable () -> Unit) {
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(titulo, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            subtitulo?.let { AppText(it, style = AppTheme.typography.bodySmall) }
            contenido()
        }
    }
}

/**
 * Card for one printer role. It lists only the printers whose rol matches, each with its own row
 * of actions, and then shows the role's notice banner and the add button.
 */
@Composable
private fun SeccionRol(rol: RolImpresora, state: ConfiguracionImpresoraUiState, actions: ConfiguracionImpresoraActions) {
    Tarjeta(rol.titulo, rol.descripcion) {
        val lista = state.impresoras.filter { it.rol == rol }
        // The empty message does not end the card; the notice and the add button below still
        // render.
        if (lista.isEmpty()) AppText("Sin impresoras configuradas.")
        lista.forEach { imp ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                Column(Modifier.weight(1f)) {
                    // The active printer is marked by appending "  · En uso" to its name, so
                    // "Caja" becomes "Caja  · En uso".
                    AppText(imp.nombre + if (imp.activa) "  · En uso" else "", fontWeight = FontWeight.SemiBold)
                    AppText("${imp.detalleConexion} · ${imp.marca.label}", style = AppTheme.typography.bodySmall)
                }
                // ocupado is true while any printer has a send in flight, not only this one. For
                // example, with enviandoId = 5 the spinner shows only on printer 5, yet Probar and
                // Abrir cajón are disabled on every row of every role card.
                val ocupado = state.enviandoId != null
                if (state.enviandoId == imp.id) AppCircularProgressIndicator(Modifier.size(18.dp))
                // Usar is offered only on printers that are not active. Usar and Eliminar stay
                // enabled even while a send is in flight.
                if (!imp.activa) AppTextButton(onClick = { actions.onActivar(imp.id) }, text = "Usar")
                AppTextButton(onClick = { actions.onProbar(imp.id) }, enabled = !ocupado, text = "Probar")
                AppTextButton(onClick = { actions.onAbrirCajon(imp.id) }, enabled = !ocupado, text = "Abrir cajón")
                AppTextButton(onClick = { actions.onPedirEliminar(imp) }, text = "Eliminar")
            }
        }
        // Notices are keyed by role, so each card shows only its own (exito, mensaje) pair.
        // Closing a notice passes the role back, so only that role's entry is cleared.
        state.avisoPorRol[rol]?.let { (exito, mensaje) ->
            AppAvisoBanner(exito = exito, mensaje = mensaje, onCerrar = { actions.onCerrarAviso(rol) })
        }
        AppOutlinedButton(onClick = { actions.onAgregar(rol) }) { AppText("Agregar impresora") }
    }
}

/**
 * Card that summarises the ticket configuration read from the server, with the sync and test-print
 * buttons, its notice and the preview controls.
 */
@Composable
private fun SeccionTicket(state: ConfiguracionImpresoraUiState, actions: ConfiguracionImpresoraActions) {
    // The subtitle is shown only once ultimaSincronizacion is known.
    Tarjeta("Ticket impreso", state.ultimaSincronizacion?.let { "Configuración leída: $it" }) {
        // The summary lines render only after configTicket has loaded. Until then the card holds
        // only the progress bar, the error and the buttons below.
        state.configTicket?.let { c ->
            AppText("Título: ${c.titulo.ifBlank { "—" }}")
            AppText("Papel: ${c.anchoPapel} · Formato: ${c.formato} · Copias: ${c.copias}")
            // Each enabled extra adds its label, and the disabled ones drop out through takeIf and
            // listOfNotNull. With copiaInterna and logo on, this reads "Copia interna · Logotipo";
            // with none on, the empty join turns into "Sin extras".
            AppText(
                listOfNotNull(
                    "Copia interna".takeIf { c.copiaInterna }, "Logotipo".takeIf { c.logo },
                    "Voucher de entrega".takeIf { c.voucherEntrega }, "Código en el pie".takeIf { c.codigoEnPie },
                ).joinToString(" · ").ifBlank { "Sin extras" },
                style = AppTheme.typography.bodySmall,
            )
        }
        // While the config loads, a progress bar shows and the sync button is disabled, so a
        // second sync cannot start from here.
        if (state.cargandoConfig) AppLinearProgressIndicator(Modifier.fillMaxWidth())
        state.errorConfig?.let { AppText(it, color = AppTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppOutlinedButton(onClick = actions.onSincronizarTicket, enabled = !state.cargandoConfig) { AppText("Actualizar configuración") }
            // The test print needs an active main printer (principalActiva) and no test already
            // running.
            AppButton(
                onClick = actions.onProbarTicket,
                enabled = state.principalActiva != null && !state.probandoTicket,
                text = "Imprimir ticket de prueba",
            )
        }
        state.avisoTicket?.let { (exito, mensaje) ->
            AppAvisoBanner(exito = exito, mensaje = mensaje, onCerrar = actions.onCerrarAvisoTicket)
        }
        // The two chips read a single boolean, so they act as an exclusive pair: false selects
        // "Como Epson" and true selects "Como genérica".
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
            AppText("Vista previa:")
            AppFilterChip(selected = !state.vistaPreviaGenerica, onClick = { actions.onSetVistaPreviaGenerica(false) }, label = { AppText("Como Epson") })
            AppFilterChip(selected = state.vistaPreviaGenerica, onClick = { actions.onSetVistaPreviaGenerica(true) }, label = { AppText("Como genérica") })
            AppTextButton(onClick = actions.onActualizarVistaPrevia, enabled = !state.generandoVistaPrevia, text = "Regenerar")
        }
        state.errorVistaPrevia?.let { AppText(it, color = AppTheme.colorScheme.error) }
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // An existing preview takes priority over the spinner, so the old ticket stays visible
            // during a regenerate. The spinner appears only while the first preview is being
            // generated, and with neither the box stays empty.
            when {
                state.vistaPrevia != null -> TicketVistaPrevia(state.vistaPrevia, Modifier.width(360.dp))
                state.generandoVistaPrevia -> AppCircularProgressIndicator()
            }
        }
    }
}

/**
 * Card for the label printer. With none configured it shows only the add button; otherwise the
 * size, orientation and offset fields edit state.etiquetaDraft through onUpdateEtiqueta.
 */
@Composable
private fun SeccionEtiquetas(state: ConfiguracionImpresoraUiState, actions: ConfiguracionImpresoraActions) {
    val e = state.etiquetadora
    // The subtitle reads "nombre · cola" when a label printer is configured, or the fallback
    // message when there is none.
    Tarjeta("Etiquetadora", e?.let { "${it.nombre} · ${it.cola}" } ?: "Sin etiquetadora configurada.") {
        // return@Tarjeta leaves only the content lambda, so the draft fields, the buttons and the
        // notice are all skipped when no label printer exists.
        if (e == null) {
            AppOutlinedButton(onClick = actions.onAgregarEtiquetadora) { AppText("Agregar etiquetadora") }
            return@Tarjeta
        }
        val d = state.etiquetaDraft
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Width and height store the raw typed text in anchoMm/altoMm, so every keystroke is
            // kept. The field is flagged as an error whenever the parsed ancho/alto is null. Each
            // edit is sent as a copy function applied to the current draft.
            AppTextField(d.anchoMm, { v -> actions.onUpdateEtiqueta { it.copy(anchoMm = v) } }, Modifier.weight(1f), label = "Ancho (mm)", isError = d.ancho == null)
            AppTextField(d.altoMm, { v -> actions.onUpdateEtiqueta { it.copy(altoMm = v) } }, Modifier.weight(1f), label = "Alto (mm)", isError = d.alto == null)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // One orientation chip per OrientacionEtiqueta entry, with the draft's current value
            // selected.
            OrientacionEtiqueta.entries.forEach { o ->
                AppFilterChip(selected = d.orientacion == o, onClick = { actions.onUpdateEtiqueta { it.copy(orientacion = o) } }, label = { AppText(o.label) })
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Offsets are stored as numbers and shown through formatoMm. A comma is read as a
            // decimal point, so "1,5" stores 1.5. Text that does not parse is dropped, and the
            // field keeps showing the last stored value.
            AppTextField(formatoMm(d.desfaseXmm), { v -> v.replace(',', '.').toDoubleOrNull()?.let { x -> actions.onUpdateEtiqueta { it.copy(desfaseXmm = x) } } }, Modifier.weight(1f), label = "Desfase X (mm)")
            AppTextField(formatoMm(d.desfaseYmm), { v -> v.replace(',', '.').toDoubleOrNull()?.let { y -> actions.onUpdateEtiqueta { it.copy(desfaseYmm = y) } } }, Modifier.weight(1f), label = "Desfase Y (mm)")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Saving needs unsaved changes and a valid draft. The test print needs only a valid
            // draft and no print in progress, so it can run before saving.
            AppButton(onClick = actions.onGuardarEtiqueta, enabled = state.etiquetaDirty && d.valido) { AppText("Guardar") }
            AppOutlinedButton(onClick = actions.onImprimirPruebaEtiqueta, enabled = d.valido && !state.imprimiendoEtiqueta) { AppText("Imprimir prueba") }
            // Cambiar reopens the same wizard that is used to add a label printer.
            AppTextButton(onClick = actions.onAgregarEtiquetadora, text = "Cambiar")
            AppTextButton(onClick = actions.onPedirEliminarEtiquetadora) { AppText("Eliminar") }
        }
        state.avisoEtiqueta?.let { (exito, mensaje) ->
            AppAvisoBanner(exito = exito, mensaje = mensaje, onCerrar = actions.onCerrarAvisoEtiqueta)
        }
    }
}

/**
 * Radio-style choice row. The whole row and the radio button call the same onClick, so tapping
 * either one selects the option.
 */
@Composable
private fun Opcion(texto: String, seleccionada: Boolean, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        AppRadioButton(selected = seleccionada, onClick = onClick)
        AppText(texto)
    }
}

/**
 * Wizard for adding a printer to a role. The CONEXION step picks the connection mode; any other
 * step shows the fields for the chosen mode, then the brand, the name and the test and save
 * buttons.
 */
@Composable
private fun AsistenteImpresoraDialog(
    a: AsistenteImpresoraState,
    state: ConfiguracionImpresoraUiState,
    actions: ConfiguracionImpresoraActions,
) {
    // Dismissing the dialog from outside is treated the same as Cancelar.
    AppDialog(onDismissRequest = actions.onCerrarAsistente) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Agregar ${a.rol.titulo.lowercase()}", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // The CONEXION step draws its own buttons and then returns from the Column early, so
            // none of the later fields appear on it.
            if (a.paso == PasoAsistente.CONEXION) {
                AppText("¿Cómo se conecta la impresora?")
                // Only the label changes with esWindows; both texts select ModoConexion.WINDOWS.
                Opcion(if (state.esWindows) "Instalada en Windows" else "Instalada en el sistema", a.modo == ModoConexion.WINDOWS) { actions.onSetModo(ModoConexion.WINDOWS) }
                Opcion("Por red (IP y puerto)", a.modo == ModoConexion.RED) { actions.onSetModo(ModoConexion.RED) }
                // The file option is offered only when mostrarArchivo is set.
                if (state.mostrarArchivo) Opcion("A un archivo (depuración)", a.modo == ModoConexion.ARCHIVO) { actions.onSetModo(ModoConexion.ARCHIVO) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                    AppTextButton(onClick = actions.onCerrarAsistente) { AppText("Cancelar") }
                    AppButton(onClick = actions.onSiguiente) { AppText("Siguiente") }
                }
                return@Column
            }
            when (a.modo) {
                ModoConexion.WINDOWS -> {
                    // The "none found" text waits until loading has finished, so while loading an
                    // empty list shows only the progress bar.
                    if (a.cargandoSistema) AppLinearProgressIndicator(Modifier.fillMaxWidth())
                    if (!a.cargandoSistema && a.impresorasSistema.isEmpty()) AppText("No se encontraron impresoras instaladas.")
                    a.impresorasSistema.forEach { n -> Opcion(n, a.seleccionSistema == n) { actions.onSeleccionarSistema(n) } }
                    AppTextButton(onClick = actions.onActualizarLista, text = "Actualizar lista")
                }
                ModoConexion.RED -> {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                        // The host field gets twice the width of the port field through the 2:1
                        // weights.
                        AppTextField(a.host, actions.onSetHost, Modifier.weight(2f), label = "IP o nombre")
                        AppTextField(a.puerto, actions.onSetPuerto, Modifier.weight(1f), label = "Puerto")
                    }
                    // While scanning, a determinate bar reads progresoRed, and Detener replaces
                    // the search button.
                    if (a.buscandoRed) {
                        AppLinearProgressIndicator(Modifier.fillMaxWidth(), progress = { a.progresoRed })
                        AppOutlinedButton(onClick = actions.onDetenerBusqueda) { AppText("Detener") }
                    } else {
                        AppTextButton(onClick = actions.onBuscarRed, text = "Buscar en la red")
                    }
                    // The empty-result text appears only after a scan has run (redBuscada), found
                    // nothing and stopped, so it never shows before the first scan.
                    if (a.redBuscada && a.encontradas.isEmpty() && !a.buscandoRed) AppText("No se encontraron impresoras en el puerto 9100.")
                    // A found address shows as selected when it equals the typed host, so typing
                    // the same IP by hand also selects it.
                    a.encontradas.forEach { ip -> Opcion(ip, a.host == ip) { actions.onElegirEncontrada(ip) } }
                }
                ModoConexion.ARCHIVO -> AppText("Los tickets se guardan en ${state.carpetaArchivo ?: "la carpeta de depuración"}.")
            }
            // The brand choice and the name are shared by all connection modes.
            AppText("Marca")
            MarcaImpresora.entries.forEach { m -> Opcion("${m.label} — ${m.descripcion}", a.marca == m) { actions.onSetMarca(m) } }
            AppTextField(a.nombre, actions.onSetNombre, Modifier.fillMaxWidth(), label = "Nombre")
            // The last test result is shown in the primary colour on success and in the error
            // colour on failure.
            a.resultadoPrueba?.let { (exito, mensaje) ->
                AppText(mensaje, color = if (exito) AppTheme.colorScheme.primary else AppTheme.colorScheme.error)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                AppTextButton(onClick = actions.onAtras) { AppText("Atrás") }
                // Testing needs a valid connection and no test in flight. Saving needs a valid
                // connection and a non-blank name, but not a successful test.
                AppOutlinedButton(onClick = actions.onProbarEnAsistente, enabled = a.conexionValida && !a.enviandoPrueba) { AppText("Probar") }
                AppButton(onClick = actions.onGuardarAsistente, enabled = a.conexionValida && a.nombre.isNotBlank()) { AppText("Guardar y usar esta impresora") }
            }
        }
    }
}

/**
 * Single-step picker that chooses the label printer from the installed system printers and sets
 * the name stored with it.
 */
@Composable
private fun AsistenteEtiquetadoraDialog(a: AsistenteEtiquetadoraState, actions: ConfiguracionImpresoraActions) {
    AppDialog(onDismissRequest = actions.onCerrarAsistenteEtiquetadora) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Etiquetadora", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            if (a.cargandoLista) AppLinearProgressIndicator(Modifier.fillMaxWidth())
            if (!a.cargandoLista && a.impresorasSistema.isEmpty()) AppText("No se encontraron impresoras instaladas.")
            a.impresorasSistema.forEach { n -> Opcion(n, a.seleccion == n) { actions.onSeleccionarEtiquetadora(n) } }
            AppTextButton(onClick = actions.onActualizarListaEtiquetadora, text = "Actualizar lista")
            AppTextField(a.nombre, actions.onSetNombreEtiquetadora, Modifier.fillMaxWidth(), label = "Nombre")
            // Guardar stays disabled until a printer is selected and a non-blank name is entered.
            AppDialogActions(
                confirmLabel = "Guardar",
                onConfirm = actions.onGuardarEtiquetadora,
                dismissLabel = "Cancelar",
                onDismiss = actions.onCerrarAsistenteEtiquetadora,
                confirmEnabled = a.seleccion != null && a.nombre.isNotBlank(),
            )
        }
    }
}

/**
 * Shared yes/no dialog for both deletions. Dismissing it from outside calls onCancelar, and the
 * confirm label is "Eliminar" in both uses.
 */
@Composable
private fun ConfirmarDialog(texto: String, onConfirmar: () -> Unit, onCancelar: () -> Unit) {
    AppDialog(onDismissRequest = onCancelar) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppText(texto)
            AppDialogActions(confirmLabel = "Eliminar", onConfirm = onConfirmar, dismissLabel = "Cancelar", onDismiss = onCancelar)
        }
    }
}
