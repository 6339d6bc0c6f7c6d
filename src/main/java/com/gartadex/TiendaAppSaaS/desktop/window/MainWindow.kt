/*
 * Builds the desktop application's main window and picks what it shows from the authentication
 * session state. Window geometry is restored once from saved preferences and clamped against the
 * available screen work areas. From then on, every move, resize or maximize/minimize change is
 * reported to a shared WindowPersistence, which also gets one final snapshot when the window
 * closes. Inside the window, the theme, update runner, login or navigation content, company-change
 * dialogs and logout dialog all follow the session flow and the company-change view model. A
 * second-monitor host is composed alongside the window only while the session is authenticated.
 */
package com.gartadex.TiendaAppSaaS.desktop.window

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.desktop.core.tema.PreferenciaTema
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ActualizacionDesktopHost
import com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion.ActualizacionDesktopRunner
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.SegundoMonitorHost
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana.UbicacionVentanaPrincipal
import com.gartadex.TiendaAppSaaS.desktop.navigation.DesktopNavigation
import com.gartadex.TiendaAppSaaS.feature.auth.ui.ActualizacionLogin
import com.gartadex.TiendaAppSaaS.feature.auth.ui.AuthSessionViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginScreen
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LoginViewModel
import com.gartadex.TiendaAppSaaS.feature.auth.ui.LogoutDialog
import com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword.ForgotPasswordViewModel
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaDialog
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaTransicion
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui.CambioEmpresaViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.overlay.GlobalOverlayMessageHost
import java.awt.Dimension
import java.awt.Frame
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.WindowStateListener
import java.util.concurrent.atomic.AtomicReference
import javax.imageio.ImageIO
import org.koin.core.context.GlobalContext

@Composable
fun MainWindow(
    onCloseRequest: () -> Unit,
    title: String = "MiTienda"
) {
    // The icon is decoded once per composition of MainWindow; checkNotNull throws
    // IllegalStateException if the image resource is not on the context class loader's path, so
    // the window cannot open without it.
    val applicationIcon = remember {
        val resourceStream = checkNotNull(
            Thread.currentThread()
                .contextClassLoader
                .getResource("brand/mitienda.png")
        )

        val image = ImageIO.read(resourceStream)

        BitmapPainter(
            image.toComposeImageBitmap()
        )
    }
    // Koin must already be started before this composable runs, or GlobalContext.get() throws;
    // every dependency below is resolved from this one container.
    val koin = remember { GlobalContext.get() }
    val sessionViewModel = remember { koin.get<AuthSessionViewModel>() }
    val sessionManager = remember { koin.get<SessionManager>() }
    val cambioEmpresa = remember { koin.get<CambioEmpresaViewModel>() }
    // DisposableEffect runs the returned disposal when MainWindow leaves composition or the
    // cambioEmpresa instance changes.
    DisposableEffect(cambioEmpresa) { CambioEmpresaDisposable(cambioEmpresa) }
    // The State holder is kept alongside the delegated value so clearThemeIfUnauthenticated can
    // read the session's current value when the effect runs, not a value captured at composition.
    val sessionState = sessionViewModel.uiState.collectAsState()
    val session by sessionState
    DisposableEffect(sessionViewModel) { SessionViewModelDisposer(sessionViewModel) }
    val preferences = remember { WindowPreferences() }
    val screens = remember { desktopScreenWorkAreas() }
    // Restored once against the work areas read just above, so later screen changes do not move
    // the window during this composition.
    val restored = remember { preferences.restore(screens) }
    val scope = rememberCoroutineScope()
    val persistence = remember {
        WindowPersistence(
            initialState = restored,
            preferences = preferences,
            scope = scope
        )
    }
    // Holds the native AWT window for onClose, which is built outside the Window content where
    // that window first becomes available.
    val nativeWindow = remember { AtomicReference<ComposeWindow?>() }
    val state = rememberWindowState(
        placement = if (restored.maximized) {
            WindowPlacement.Maximized
        } else {
            WindowPlacement.Floating
        },
        position = WindowPosition(
            x = restored.bounds.x.dp,
            y = restored.bounds.y.dp
        ),
        size = DpSize(
            width = restored.bounds.width.dp,
            height = restored.bounds.height.dp
        )
    )
    // Order matters: the last geometry is observed before persistence is closed, and only then is
    // the caller asked to close, so the final bounds are recorded before shutdown.
    val onClose = remember(nativeWindow, persistence, onCloseRequest) {
        {
            nativeWindow.get()?.let { persistence.observe(it) }
            persistence.close()
            onCloseRequest()
        }
    }

    Window(
        onCloseRequest = onClose,
        state = state,
        title = title,
        icon = applicationIcon
    ) {
        val window = this.window
        DisposableEffect(window, persistence) {
            nativeWindow.set(window)
            UbicacionVentanaPrincipal.ventana = window
            // Pantalla que más se solapa con los límites restaurados
            val screen = screens.maxBy {
                it.intersectionArea(restored.bounds)
            }
            // The minimum size is capped by the chosen screen, e.g. a 1366x768 area gives
            // 1024x680, while an 800x600 area gives 800x600 so the window can still fit.
            window.minimumSize = Dimension(
                minOf(1024, screen.width),
                minOf(680, screen.height)
            )
            // Moves and resizes both report the full geometry, so the latest bounds always reach
            // persistence whichever event fired.
            val componentListener = object : ComponentAdapter() {
                override fun componentResized(event: ComponentEvent) =
                    persistence.observe(window)

                override fun componentMoved(event: ComponentEvent) =
                    persistence.observe(window)
            }
            // Catches maximize/iconify transitions, which may not fire a component event.
            val stateListener = WindowStateListener {
                persistence.observe(window)
            }
            window.addComponentListener(componentListener)
            window.addWindowStateListener(stateListener)

            // Listeners are removed before persistence is closed, so no observe call follows the
            // close from this effect.
            onDispose {
                window.removeComponentListener(componentListener)
                window.removeWindowStateListener(stateListener)
                // compareAndSet clears the reference only if it still points at this window, so a
                // newer window set by a later effect is not wiped.
                nativeWindow.compareAndSet(window, null)
                persistence.close()
            }
        }

        // A frozen company color, when present, overrides the session's color seed in the theme
        // below.
        val colorCongeladoCambioEmpresa by
        TemaEmpresa.color.collectAsState()
        val usuarioWorkspaceAutenticado = session.autenticada
        // Restarts each time the authenticated flag flips, starting the desktop update runner on
        // sign-in and stopping it on sign-out.
        LaunchedEffect(usuarioWorkspaceAutenticado) {
            // Al salir de la sesión se quita el color de empresa previsualizado.
            clearThemeIfUnauthenticated(sessionState)
            if (usuarioWorkspaceAutenticado) {
                ActualizacionDesktopRunner.iniciar()
            } else {
                ActualizacionDesktopRunner.detener()
            }
        }

        val tema = remember { koin.get<PreferenciaTema>() }
        val modoTema by tema.modo.collectAsState()
        TiendaAppSaaSTheme(
            modo = modoTema,
            colorSeed = colorCongeladoCambioEmpresa?.colorSeed
                ?: session.colorSeed
        ) {
            BarraTituloTema(window = window) {
            // The sound player is optional; getOrNull passes null when no binding exists instead
            // of failing.
            val bus = remember { koin.get<UiMessageBus>() }
            val feedbackSoundPlayer = remember { koin.getOrNull<FeedbackSoundPlayer>() }
            GlobalOverlayMessageHost(
                bus = bus,
                sonido = feedbackSoundPlayer,
                content = {
                    when {
                        // Branch order decides precedence: restoring beats a restore error, and an
                        // authenticated session that is closing shows loading, e.g.
                        // autenticada=true with cerrando=true never reaches navigation.
                        session.restaurando -> LoadingStateView()
                        session.errorRestauracion != null -> ErrorStateView(
                            description = session.errorRestauracion.orEmpty(),
                            onPrimaryClick = remember(sessionViewModel) {
                                RestaurarSesionCallback(sessionViewModel)
                            }
                        )
                        session.autenticada && session.cerrando -> LoadingStateView()
                        session.autenticada -> {
                            // rutaTrasCambio is collected inside the host so navigation starts at
                            // the route chosen after a company change.
                            ActualizacionDesktopHost {
                                val rutaTrasCambio by cambioEmpresa.rutaTrasCambio.collectAsState()
                                DesktopNavigation(
                                    sessionManager = sessionManager,
                                    nombreUsuario = session.nombreUsuario,
                                    onLogout = remember(sessionViewModel) {
                                        SolicitarCerrarSesionCallback(sessionViewModel)
                                    },
                                    isLoggingOut =
                                    session.cerrando,
                                    onCambiarEmpresa = remember(cambioEmpresa) {
                                        AbrirCallback(cambioEmpresa)
                                    },
                                    rutaInicial = rutaTrasCambio
                                )
                            }
                        }
                        else -> {
                            // Remembered only inside this branch, so a fresh LoginViewModel is
                            // fetched each time the login branch re-enters composition, and its
                            // disposer runs when it leaves.
                            val loginViewModel = remember {
                                koin.get<LoginViewModel>()
                            }
                            DisposableEffect(loginViewModel) { LoginDisposable(loginViewModel) }
                            LoginScreen(
                                viewModel = loginViewModel,
                                onLoginSuccess =
                                remember(sessionViewModel) {
                                    LoginCompletadoCallback(sessionViewModel)
                                },
                                motivo = session.loginMessage,
                                forgotPasswordViewModelFactory =
                                    remember(koin) {
                                        {
                                            // The factory resolves a new ForgotPasswordViewModel
                                            // from Koin on each call rather than sharing one.
                                            koin.get<ForgotPasswordViewModel>()
                                        }
                                    },
                                actualizacion = ActualizacionLogin(
                                    versionInstalada = "1.4.0",
                                    paginaDescargas = "https://downloads.example/#descargar"
                                )
                            )
                        }
                    }
                }
            )

            val cambioEstado by cambioEmpresa.uiState.collectAsState()
            // The company-change dialog needs both an authenticated session and a visible state;
            // signing out hides it even if the view model still marks it visible.
            if (session.autenticada &&
                cambioEstado.visible
            ) {
                // Each dialog action is wired to its own callback object bound to the same
                // cambioEmpresa instance.
                CambioEmpresaDialog(
                    state = cambioEstado,
                    onSeleccionar =
                    remember(cambioEmpresa) {
                        SeleccionarCallback(cambioEmpresa)
                    },
                    onCerrar =
                    remember(cambioEmpresa) {
                        CerrarCallback(cambioEmpresa)
                    },
                    onReintentar =
                    remember(cambioEmpresa) {
                        ReintentarCargaCallback(cambioEmpresa)
                    },
                    onContrasena =
                    remember(cambioEmpresa) {
                        ActualizarContrasenaCallback(cambioEmpresa)
                    },
                    onConfirmarContrasena =
                    remember(cambioEmpresa) {
                        ConfirmarContrasenaCallback(cambioEmpresa)
                    },
                    onCancelarContrasena =
                    remember(cambioEmpresa) {
                        CancelarContrasenaCallback(cambioEmpresa)
                    },
                    onConfirmarSesionUnica =
                    remember(cambioEmpresa) {
                        ConfirmarEntradaSesionUnicaCallback(cambioEmpresa)
                    },
                    onCancelarSesionUnica = remember(cambioEmpresa) {
                        CancelarEntradaSesionUnicaCallback(cambioEmpresa)
                    },
                    onCancelarCambio = remember(cambioEmpresa) {
                        CancelarCambioCallback(cambioEmpresa)
                    }
                )
            }

            val transicionActual by cambioEmpresa.transicion.collectAsState()
            // The transition overlay is composed while a transition exists; listo needs it
            // activated and the session authenticated, so it waits while re-authentication is
            // pending.
            transicionActual?.let { transicion ->
                CambioEmpresaTransicion(
                    colorSeed = transicion.colorSeed,
                    themeMode = modoTema,
                    listo = transicion.activada &&
                            session.autenticada,
                    onTerminada = remember(cambioEmpresa) {
                        TransicionTerminadaCallback(cambioEmpresa)
                    }
                )
            }

            // The logout confirmation appears only for an authenticated session that requested it,
            // and shows loading while cerrando is true.
            if (session.autenticada &&
                session.confirmacionCierre
            ) {
                LogoutDialog(
                    isLoading = session.cerrando,
                    onConfirm = remember(sessionViewModel) {
                        CerrarSesionCallback(sessionViewModel)
                    },
                    onCancel = remember(sessionViewModel) {
                        CancelarCerrarSesionCallback(sessionViewModel)
                    },
                    hayOtrasSesiones =
                    session.opcionesCambioPlan,
                    onCerrarTodas = remember(
                        sessionViewModel
                    ) {
                        CerrarTodasLasSesionesCallback(sessionViewModel)
                    }
                )
            }
            }
        }
    }
    // Composed at the same level as the main window, not inside it, so its lifetime follows
    // authentication alone; it uses the same frozen-color-first rule as the main theme.
    if (session.autenticada) {
        val tema = remember { koin.get<PreferenciaTema>() }
        val modoSegundoMonitor by tema.modo.collectAsState()
        val colorCongelado by TemaEmpresa.color.collectAsState()
        SegundoMonitorHost(
            modoTema = modoSegundoMonitor,
            colorSeed = colorCongelado?.colorSeed ?: session.colorSeed
        )
    }
}

/**
 * Converts the AWT window into one persistence sample; minimized tests the ICONIFIED bit of
 * extendedState, since `and` binds tighter than `!=`, while maximized comes from the Compose
 * placement.
 */
internal fun WindowPersistence.observe(window: ComposeWindow) {
    observe(
        bounds = WindowBounds(
            x = window.x,
            y = window.y,
            width = window.width,
            height = window.height
        ),
        maximized = window.placement == WindowPlacement.Maximized,
        minimized = window.extendedState and Frame.ICONIFIED != 0
    )
}
