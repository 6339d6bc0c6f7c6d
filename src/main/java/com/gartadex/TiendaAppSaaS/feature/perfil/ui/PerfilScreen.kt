package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.elegirImagenDelEquipo
import com.gartadex.TiendaAppSaaS.core.imagen.imagenDelPortapapeles
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilSection
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilUiState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.imagen.AppEncuadreImagenDialog
import kotlinx.coroutines.launch

/**
 * Pantalla "Mi perfil": encabezado de la [seccionInicial] y su cuerpo.
 *
 * Con [contenido] el cuerpo lo pone quien llama (Mi plan, Acerca de); si no, se
 * dibuja el propio de la sección. [accionesEncabezado] añade botones a la derecha
 * del título. [onIrA] navega a otra sección del perfil.
 */
@Composable
fun PerfilScreen(
    vm: PerfilViewModel,
    seccionInicial: PerfilSection,
    onIrA: (PerfilSection) -> Unit,
    accionesEncabezado: (@Composable RowScope.() -> Unit)? = null,
    contenido: (@Composable (Modifier) -> Unit)? = null,
) {
    val state by vm.uiState.collectAsState()
    LaunchedEffect(vm) { vm.cargarSiEsNecesario() }
    LaunchedEffect(vm, seccionInicial) {
        when (seccionInicial) {
            PerfilSection.SESIONES -> vm.cargarSesionesSiEsNecesario()
            PerfilSection.INFORMACION_PERSONAL -> vm.cargarMiCredencial()
            else -> Unit
        }
    }
    Column(Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge)) {
        EncabezadoSeccion(seccionInicial, accionesEncabezado ?: {})
        Spacer(Modifier.height(Dimens.spaceLarge))
        val cuerpo = Modifier.weight(1f).fillMaxWidth()
        when {
            contenido != null -> contenido(cuerpo)
            seccionInicial == PerfilSection.SESIONES -> ProfileSesionesPanel(
                sesiones = state.sesionesActivas,
                historial = state.sesionesHistorial,
                isCerrando = state.isCerrandoSesion,
                onCerrarSesion = vm::cerrarSesion,
                onCerrarTodas = vm::cerrarTodasLasSesiones,
                modifier = cuerpo,
            )
            seccionInicial == PerfilSection.LOGIN_SEGURIDAD -> SeccionSeguridad(state, vm, cuerpo)
            else -> SeccionInformacion(state, vm, onIrA, cuerpo)
        }
    }
    state.fotoPorEncuadrar?.let { bytes ->
        AppEncuadreImagenDialog(
            bytes = bytes,
            titulo = "Foto de perfil",
            detalle = "Encuadra tu foto",
            subiendo = state.isUploadingFoto,
            error = state.errorFoto,
            textoAceptar = "Guardar foto",
            textoAceptando = "Subiendo…",
            onAceptar = vm::subirFotoPerfil,
            onCancelar = vm::cancelarFoto,
            circular = true,
        )
    }
}

/** Título y subtítulo de la sección, con las acciones a la derecha. */
@Composable
internal fun EncabezadoSeccion(seccion: PerfilSection, acciones: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            AppText(seccion.titulo, style = AppTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            AppText(seccion.subtitulo, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurfaceVariant)
        }
        acciones()
    }
}

/** Círculo con la foto del usuario (o sus iniciales si no tiene); al tocarlo se elige otra foto. */
@Composable
internal fun AvatarPerfil(state: PerfilUiState, onClick: () -> Unit, tamano: Dp) {
    val iniciales = state.nombreCompleto.split(" ").filter { it.isNotBlank() }.take(2)
        .joinToString("") { it.first().uppercase() }
    Box(
        Modifier.size(tamano).clip(CircleShape).background(AppTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        AppImagenRemota(state.urlFotoPerfil, "Foto de perfil", Modifier.fillMaxSize()) {
            AppText(iniciales, style = AppTheme.typography.headlineMedium, color = AppTheme.colorScheme.onPrimaryContainer)
        }
        AppTextButton(onClick = onClick, modifier = Modifier.align(Alignment.BottomCenter)) { AppText("Cambiar") }
    }
}

/** Etiqueta de color con ícono (rol, estado). */
@Composable
internal fun EtiquetaPerfil(texto: String, fondo: Color, tinta: Color, icono: ImageVector) {
    Row(
        Modifier.clip(AppTheme.shapes.small).background(fondo).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(icono, null, Modifier.size(14.dp), tinta)
        Spacer(Modifier.width(4.dp))
        AppText(texto, color = tinta, style = AppTheme.typography.labelMedium)
    }
}

@Composable
private fun SeccionInformacion(
    state: PerfilUiState,
    vm: PerfilViewModel,
    onIrA: (PerfilSection) -> Unit,
    modifier: Modifier,
) {
    val scope = rememberCoroutineScope()
    val habilitado = !state.isSaving
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge)) {
            AvatarPerfil(state, { scope.launch { elegirImagenDelEquipo()?.let(vm::proponerFoto) } }, 96.dp)
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText(state.nombreCompleto, style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                AppText(state.form.email, color = AppTheme.colorScheme.onSurfaceVariant)
                if (state.empresa.isNotBlank()) AppText(state.empresa, style = AppTheme.typography.labelMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    state.roles.forEach {
                        EtiquetaPerfil(it, AppTheme.colorScheme.secondaryContainer, AppTheme.colorScheme.onSecondaryContainer, AppIcons.Shield)
                    }
                }
                AppTextButton(onClick = { scope.launch { imagenDelPortapapeles()?.let(vm::proponerFoto) } }) {
                    AppIcon(AppIcons.ContentPaste, null, Modifier.size(14.dp))
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppText("Pegar imagen", style = AppTheme.typography.labelMedium)
                }
            }
        }
        state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
        if (state.editandoInformacion) {
            Campo("Nombres", state.form.nombres, habilitado) { v -> vm.updateForm { it.copy(nombres = v) } }
            Campo("Apellidos", state.form.apellidos, habilitado) { v -> vm.updateForm { it.copy(apellidos = v) } }
            Campo("Correo", state.form.email, habilitado) { v -> vm.updateForm { it.copy(email = v) } }
            Campo("Teléfono", state.form.telefono, habilitado) { v -> vm.updateForm { it.copy(telefono = v) } }
            Campo("Fecha de nacimiento (aaaa-mm-dd)", state.form.fechaNacimiento, habilitado) { v ->
                vm.updateForm { it.copy(fechaNacimiento = v) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextButton(onClick = vm::descartarCambios, enabled = habilitado) { AppText("Descartar") }
                AppButton(onClick = vm::guardarDatosPersonales, enabled = habilitado) {
                    AppText(if (state.isSaving) "Guardando…" else "Guardar")
                }
            }
        } else {
            Dato("Nombres", state.form.nombres)
            Dato("Apellidos", state.form.apellidos)
            Dato("Teléfono", state.form.telefono)
            Dato("Fecha de nacimiento", state.form.fechaNacimiento)
            AppButton(onClick = vm::editarInformacion) {
                AppIcon(AppIcons.Edit, null, Modifier.size(16.dp))
                Spacer(Modifier.width(Dimens.spaceMedium))
                AppText("Actualizar información personal")
            }
        }
        // Credencial propia: código de acceso.
        if (state.tieneCredencial) {
            AppText("Mi credencial", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            if (state.editandoCodigoCredencial) {
                Campo("Código de acceso", state.codigoCredencialEditando, !state.isGuardandoCodigoCredencial, onCambio = vm::updateCodigoCredencialEditando)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppTextButton(onClick = vm::cerrarEditarCodigoCredencial) { AppText("Cancelar") }
                    AppButton(onClick = vm::guardarCodigoCredencial, enabled = !state.isGuardandoCodigoCredencial) { AppText("Guardar código") }
                }
            } else {
                Dato("Código de acceso", state.miCredencialCodigo ?: "—")
                AppTextButton(onClick = vm::abrirEditarCodigoCredencial) { AppText("Cambiar código") }
            }
        }
        AppTextButton(onClick = { onIrA(PerfilSection.LOGIN_SEGURIDAD) }) { AppText("Cambiar contraseña") }
    }
}

@Composable
private fun SeccionSeguridad(state: PerfilUiState, vm: PerfilViewModel, modifier: Modifier) {
    val habilitado = !state.isSaving
    val fortaleza = fortalezaDe(state.form.contrasenaNueva)
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        if (state.requiereCambioPassword) AppText("Debes cambiar tu contraseña.", color = AppTheme.colorScheme.error)
        Campo("Contraseña actual", state.form.contrasenaActual, habilitado, oculto = true) { v -> vm.updateForm { it.copy(contrasenaActual = v) } }
        Campo("Contraseña nueva", state.form.contrasenaNueva, habilitado, oculto = true) { v -> vm.updateForm { it.copy(contrasenaNueva = v) } }
        if (fortaleza != null) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth(), progress = { fortaleza.nivel / 3f })
            AppText(fortaleza.etiqueta, color = fortaleza.color(), style = AppTheme.typography.labelMedium)
        }
        Campo("Confirmar contraseña", state.form.contrasenaConfirmar, habilitado, oculto = true) { v -> vm.updateForm { it.copy(contrasenaConfirmar = v) } }
        state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppTextButton(onClick = vm::descartarContrasena, enabled = habilitado && state.contrasenaConCambios) { AppText("Descartar") }
            AppButton(onClick = vm::guardarContrasena, enabled = habilitado && state.contrasenaConCambios) {
                AppText(if (state.isSaving) "Guardando…" else "Cambiar contraseña")
            }
        }
    }
}

/** Nivel 1 débil, 2 media, 3 fuerte; null sin texto. */
internal fun fortalezaDe(contrasena: String): FortalezaContrasena? {
    if (contrasena.isEmpty()) return null
    val puntos = listOf(
        contrasena.length >= 8,
        contrasena.length >= 12,
        contrasena.any { it.isDigit() },
        contrasena.any { it.isUpperCase() } && contrasena.any { it.isLowerCase() },
        contrasena.any { !it.isLetterOrDigit() },
    ).count { it }
    return when {
        puntos <= 2 -> FortalezaContrasena(1, "Débil")
        puntos <= 3 -> FortalezaContrasena(2, "Media")
        else -> FortalezaContrasena(3, "Fuerte")
    }
}

@Composable
private fun Campo(etiqueta: String, valor: String, habilitado: Boolean, oculto: Boolean = false, onCambio: (String) -> Unit) {
    AppTextField(
        value = valor,
        onValueChange = onCambio,
        modifier = Modifier.fillMaxWidth(),
        label = etiqueta,
        enabled = habilitado,
        visualTransformation = if (oculto) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
    )
}

@Composable
private fun Dato(etiqueta: String, valor: String) {
    Column {
        AppText(etiqueta, style = AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurfaceVariant)
        AppText(valor.ifBlank { "—" }, style = AppTheme.typography.bodyLarge)
    }
}
