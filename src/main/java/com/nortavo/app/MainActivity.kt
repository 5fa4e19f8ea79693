/*
 * Starts the app and navigates it with a stack of Screen values kept in Compose state. onCreate
 * builds one DashboardApi from a string resource and passes it to NliApp. NliApp shows a spinner
 * while the stack is empty, then pushes Home or SignIn once the auth repository has initialized.
 * Screens move through three callbacks: open pushes, back pops and restart clears the stack and
 * pushes. The system back press is handled only while more than one screen is stacked.
 */
package com.nortavo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.nortavo.app.ui.MainEffect
import com.nortavo.app.ui.screens.ControllerDetailScreen
import com.nortavo.app.ui.screens.ConversationDetailScreen
import com.nortavo.app.ui.screens.ConversationsScreen
import com.nortavo.app.ui.screens.HomeScreen
import com.nortavo.app.ui.screens.NewServiceRequestScreen
import com.nortavo.app.ui.screens.ServiceRequestDetailScreen
import com.nortavo.app.ui.screens.ServiceRequestsScreen
import com.nortavo.app.ui.screens.SettingsScreen
import com.nortavo.app.ui.screens.SignInScreen
import com.nortavo.app.ui.theme.NliTheme
import com.nortavo.core.model.Conversation
import com.nortavo.core.repository.AuthRepository
import com.nortavo.core.repository.DashboardApi

/** The app's screens; the activity keeps them as a stack, the top one shown. */
sealed interface Screen {
    data object SignIn : Screen
    data object Home : Screen
    data class ControllerDetail(val controllerId: String) : Screen
    data object Settings : Screen
    data object Conversations : Screen
    data class ConversationDetail(val conversation: Conversation) : Screen
    data object ServiceRequests : Screen
    data class ServiceRequestDetail(val requestId: String) : Screen
    data object NewServiceRequest : Screen
}

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base URL comes from a string resource. One DashboardApi is built per onCreate, and
        // of the screens here only the controller detail receives it.
        val api = DashboardApi(getString(R.string.dashboard_base_url))
        setContent { NliTheme { NliApp(api) } }
    }
}

@Composable
private fun NliApp(api: DashboardApi) {
    val auth = remember { AuthRepository() }
    // A state list, so each push or pop recomposes NliApp and shows the new top entry. It starts
    // empty, which is what keeps the spinner up.
    val stack = remember { mutableStateListOf<Screen>() }
    // Keyed on Unit, so it runs once while NliApp stays composed, and the stack gets its first
    // screen only after initialization finishes.
    MainEffect(Unit) {
        // A stored session skips sign-in.
        auth.awaitInitialization()
        stack.add(if (auth.isSignedIn()) Screen.Home else Screen.SignIn)
    }
    val screen = stack.lastOrNull()
    if (screen == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        return
    }
    val open: (Screen) -> Unit = { stack.add(it) }
    val back: () -> Unit = { stack.removeAt(stack.lastIndex) }
    // Clearing first leaves the new screen alone on the stack, so after sign-in or sign-out back
    // cannot return to the screen just left.
    val restart: (Screen) -> Unit = { stack.clear(); stack.add(it) }
    // With one screen left the handler is off, and the system back press falls through to the
    // activity.
    BackHandler(enabled = stack.size > 1, onBack = back)
    when (screen) {
        Screen.SignIn -> SignInScreen(auth, onSignedIn = { restart(Screen.Home) })
        Screen.Home -> HomeScreen(onOpen = open)
        is Screen.ControllerDetail -> ControllerDetailScreen(screen.controllerId, api, onBack = back)
        Screen.Settings -> SettingsScreen(auth, onBack = back, onSignedOut = { restart(Screen.SignIn) })
        Screen.Conversations -> ConversationsScreen(onBack = back, onOpen = { open(Screen.ConversationDetail(it)) })
        is Screen.ConversationDetail -> ConversationDetailScreen(screen.conversation, onBack = back)
        Screen.ServiceRequests -> ServiceRequestsScreen(
            onBack = back,
            onOpen = { open(Screen.ServiceRequestDetail(it.id)) },
            onNew = { open(Screen.NewServiceRequest) },
        )
        is Screen.ServiceRequestDetail -> ServiceRequestDetailScreen(screen.requestId, onBack = back)
        // After creating a request the screen pops back to whatever pushed it, the same as
        // pressing back.
        Screen.NewServiceRequest -> NewServiceRequestScreen(onBack = back, onCreated = back)
    }
}
