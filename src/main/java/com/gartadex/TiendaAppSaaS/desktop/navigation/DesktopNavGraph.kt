/*
 * Glue for the desktop shell. Small helpers unwrap session State values, resolve Koin instances
 * and write MutableState flags. desktopNavigationContent turns the session's Compose State into
 * stable MutableStateFlows before handing everything to DesktopNavigation, DesktopSidebar lays out
 * the menu, the user's avatar and the account actions in a fixed-width column, and DesktopNavGraph
 * forwards its arguments to DesktopNavHost under that composable's parameter names.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.JwtClaims
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.AppSidebar
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.NavigationMenuSection
import com.gartadex.TiendaAppSaaS.ui.common.components.sidebar.destinations
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.context.GlobalContext

// Lecturas de los estados de sesión que arma el menú de la navegación.
internal fun desktopNavigationPermisos(permisos: State<Set<String>>): Set<String> = permisos.value

/**
 * These readers return the current value; when called during composition the read is recorded, so
 * the caller recomposes after the state changes.
 */
internal fun desktopNavigationRoles(roles: State<Set<String>>): Set<String> = roles.value

internal fun desktopNavigationNivelInventario(nivel: State<NivelInventario>): NivelInventario = nivel.value

internal fun desktopNavigationUserInfo(userInfo: State<JwtClaims?>): JwtClaims? = userInfo.value

/**
 * Resolves T from the global Koin context at call time; Koin throws if it has not been started or
 * has no definition for T, and the instance follows the definition's scope, single or factory.
 */
internal inline fun <reified T : Any> getKoinInstance(): T = GlobalContext.get().get()

/**
 * Writing through the MutableState recomposes every composable that reads the section.
 */
internal fun seleccionarSeccion(seccionCaja: MutableState<CajaPrincipalSeccion>, seccion: CajaPrincipalSeccion) {
    seccionCaja.value = seccion
}

/**
 * Like the two setters below, it only assigns the flag; any composable reading it recomposes with
 * the new value.
 */
internal fun setVerNotificaciones(verNotificaciones: MutableState<Boolean>, value: Boolean) {
    verNotificaciones.value = value
}

internal fun setCortinaAlertas(cortinaAlertas: MutableState<Boolean>, value: Boolean) {
    cortinaAlertas.value = value
}

internal fun setPopoverNotificaciones(popoverNotificaciones: MutableState<Boolean>, value: Boolean) {
    popoverNotificaciones.value = value
}

/**
 * Contenido de la navegación de una sesión: la shell con barra lateral, riel de herramientas y
 * capas, armada con el menú ya filtrado y los estados de la sesión.
 */
@Composable
internal fun desktopNavigationContent(
    navItems: List<Screen>,
    permisosState: State<Set<String>>,
    initialScreen: Screen?,
    rutaInicial: String?,
    userInfoState: State<JwtClaims?>,
    onLogout: () -> Unit,
    nombreUsuario: String,
    isLoggingOut: Boolean,
    onCambiarEmpresa: ((String) -> Unit)?,
    menuSections: List<NavigationMenuSection>,
    puedeCambiarEmpresa: Boolean,
) {
    // A null initialScreen falls back to Inicio and a null onCambiarEmpresa to a no-op. Each flow
    // is created once by remember and then overwritten with the latest state on every
    // recomposition, so DesktopNavigation keeps the same flow object while seeing current
    // permissions, user info and the company-switch flag.
    DesktopNavigation(
        visible = navItems,
        sections = menuSections,
        initialScreen = initialScreen ?: Screen.Inicio,
        rutaInicial = rutaInicial,
        nombreUsuario = nombreUsuario,
        isLoggingOut = isLoggingOut,
        userInfoFlow = remember { MutableStateFlow(userInfoState.value) }.apply { value = userInfoState.value },
        permisosFlow = remember { MutableStateFlow(permisosState.value) }.apply { value = permisosState.value },
        puedeCambiarEmpresaFlow = remember { MutableStateFlow(puedeCambiarEmpresa) }.apply { value = puedeCambiarEmpresa },
        onLogout = onLogout,
        onCambiarEmpresa = onCambiarEmpresa ?: {},
    )
}

/**
 * Barra lateral de escritorio: los destinos del menú filtrado, el usuario, el cambio de empresa
 * (si la sesión lo permite) y el cierre de sesión. "Ayuda y soporte" abre el navegador.
 */
@Composable
internal fun DesktopSidebar(
    sections: List<NavigationMenuSection>,
    rutaActual: String,
    onNavegar: (Screen) -> Unit,
    nombreUsuario: String,
    fotoUrl: String?,
    userInfo: JwtClaims?,
    hayFacturasPendientes: Boolean,
    puedeCambiarEmpresa: Boolean,
    onCambiarEmpresa: (String) -> Unit,
    onLogout: () -> Unit,
    isLoggingOut: Boolean,
    modifier: Modifier = Modifier,
) {
    val uriHandler = LocalUriHandler.current
    Column(modifier = modifier.width(Dimens.sidebarWidth).fillMaxHeight()) {
        // The sidebar has a fixed width, and this Box with weight(1f) takes all the height left
        // after the avatar and the optional rows, pushing them to the bottom.
        Box(Modifier.weight(1f)) {
            // The display name joins the user name and the company's trade name with " · ",
            // skipping blank parts: "Vendedor" with "Sucursal Norte" gives "Vendedor · Sucursal
            // Norte", and with no userInfo just "Vendedor".
            AppSidebar(
                items = sections.destinations(),
                selectedRoute = rutaActual,
                onSelect = { screen -> onScreenSelected(this, onNavegar, sections, uriHandler, screen) },
                nombreUsuario = listOfNotNull(nombreUsuario, userInfo?.empresa_nombre_comercial)
                    .filter { it.isNotBlank() }.joinToString(" · "),
                onLogout = onLogout,
                isLoggingOut = isLoggingOut,
            )
        }
        // The user's photo (initials while there is none), under the name and logout.
        Box(Modifier.padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall)) {
            ClienteAvatar(nombre = nombreUsuario, size = 40.dp, urlImagen = fotoUrl)
        }
        // Shown only while hayFacturasPendientes is true; the text is fixed.
        if (hayFacturasPendientes) {
            AppText(text = "Factura pendiente en Mi plan", modifier = Modifier.padding(Dimens.spaceMedium))
        }
        if (puedeCambiarEmpresa) {
            // The current route goes with the switch request, and the button is disabled while a
            // logout is in progress.
            AppTextButton(onClick = { onCambiarEmpresa(rutaActual) }, enabled = !isLoggingOut) {
                AppText(text = "Cambiar empresa")
            }
        }
    }
}

/**
 * Grafo de la shell: el NavHost de las pantallas visibles (ver [DesktopNavHost]). [screen] es la
 * entrada del menú seleccionada; el NavHost sigue su propia pila.
 */
@Composable
internal fun DesktopNavGraph(
    screen: Screen,
    navController: NavHostController,
    visible: List<Screen>,
    pantallaInicial: Screen,
    onLogout: () -> Unit,
    deepLink: MutableStateFlow<PendingDeepLink?>,
    alertasVm: InicioAlertasViewModel?,
    onVerNotificaciones: () -> Unit,
    alertasInicio: Boolean,
    onCerrarAlertasInicio: () -> Unit,
    onColumnaAlertasCabe: (Boolean) -> Unit,
) {
    // Only these arguments reach the host; pantallaInicial becomes initialScreen and
    // onVerNotificaciones becomes onAbrirNotificaciones.
    DesktopNavHost(
        navController = navController,
        visible = visible,
        initialScreen = pantallaInicial,
        onLogout = onLogout,
        onAbrirNotificaciones = onVerNotificaciones,
        deepLink = deepLink,
        alertasInicio = alertasInicio,
        alertasViewModel = alertasVm,
        onColumnaAlertasCabe = onColumnaAlertasCabe,
    )
}
