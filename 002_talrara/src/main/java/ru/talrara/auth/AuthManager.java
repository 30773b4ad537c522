/*
 * Puts players who join the server behind a password registration or login, and adds balance and
 * coin-exchange commands backed by AuthData. On login a player is added to PENDING, snapshotted
 * into FROZEN, switched to spectator with two long-running effects, removed from other players'
 * tab lists and given a deadline, unless AuthData reports a valid session for the same name and
 * remote IP. While the player is pending, onTick counts down, disconnects them at the deadline and
 * pins them to the snapshot, and the event handlers cancel chat, non-auth commands, world
 * interaction, item tossing and attacks. The register and login commands both end in authenticate,
 * which clears the per-UUID state, restores the snapshot and adds the player back to authenticated
 * viewers' tab lists.
 */
package ru.talrara.auth;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ChatVisibility;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SPlayerListItemPacket;
import net.minecraft.network.play.server.STitlePacket;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.util.Util;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.GameType;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.items.ItemHandlerHelper;

import ru.talrara.item.ModItems;

public final class AuthManager {
  /**
   * All auth state lives in memory, keyed by UUID, and is dropped on logout or successful
   * authentication, except failure counts and lockouts, which survive logout.
   */
  private static final Set<UUID> PENDING = new HashSet<>();
  /**
   * Snapshot taken on login and removed by authenticate or logout; onTick snaps the player back to
   * it.
   */
  private static final Map<UUID,FrozenState> FROZEN = new HashMap<>();
  /**
   * Wrong-password count per UUID; reaching 5 clears the count and starts a lockout in
   * LOCKED_UNTIL.
   */
  private static final Map<UUID,Integer> FAILURES = new HashMap<>();
  /**
   * Epoch milliseconds until which /login is refused; compared against System.currentTimeMillis().
   */
  private static final Map<UUID,Long> LOCKED_UNTIL = new HashMap<>();
  /**
   * Absolute epoch-millisecond deadline for authenticating, set on login from the register or
   * login timeout.
   */
  private static final Map<UUID,Long> AUTH_DEADLINES = new HashMap<>();
  /**
   * Last remaining-seconds value announced per UUID, so each countdown value is told at most once
   * across the ticks it spans.
   */
  private static final Map<UUID,Integer> LAST_TIMER_NOTICE = new HashMap<>();
  private static final int REGISTER_TIMEOUT_SECONDS = 180;
  private static final int LOGIN_TIMEOUT_SECONDS = 90;
  /**
   * 6 × 60 × 60 × 1000 = 21,600,000 ms, added to the current time when a session is opened.
   */
  private static final long SESSION_DURATION_MS = 6L * 60L * 60L * 1000L; // 6 real hours, not Minecraft days.

  /**
   * Captured before the player is switched to spectator, so gameType holds the mode the player
   * joined with.
   */
  private static final class FrozenState {
    private final Vector3d position; private final float yaw, pitch; private final GameType gameType;
    private FrozenState(ServerPlayerEntity p){position=p.func_213303_ch();yaw=p.field_70177_z;pitch=p.field_70125_A;gameType=p.field_71134_c.func_73081_b();}
  }

  /**
   * Registers every command on the dispatcher; the give and take branches sit behind a requires
   * check with level 2, and exchange without an amount runs with 1 coin.
   */
  public static void registerCommands(CommandDispatcher<CommandSource> d){
    d.register(Commands.func_197057_a("register")
      .then(Commands.func_197056_a("credentials", StringArgumentType.greedyString())
        .executes(AuthManager::register)));
    d.register(Commands.func_197057_a("login")
      .then(Commands.func_197056_a("password", StringArgumentType.greedyString())
        .executes(AuthManager::login)));
    d.register(Commands.func_197057_a("skin")
      .then(Commands.func_197056_a("url", StringArgumentType.greedyString())
        .executes(AuthManager::skin)));
    d.register(Commands.func_197057_a("balance").executes(AuthManager::balance));
    d.register(Commands.func_197057_a("baltop").executes(AuthManager::balanceTop));
    // The amount bounds of 1 to 64 keep the exchange cost at most 64 × 4 = 256 denarii.
    d.register(Commands.func_197057_a("rafcoin")
      .then(Commands.func_197057_a("exchange")
        .executes(c->exchangeSilver(c,1))
        .then(Commands.func_197056_a("amount", IntegerArgumentType.integer(1,64))
          .executes(c->exchangeSilver(c,IntegerArgumentType.getInteger(c,"amount")))))
      .then(Commands.func_197057_a("give").requires(s->s.func_197034_c(2))
        .then(Commands.func_197056_a("player", StringArgumentType.word())
          .then(Commands.func_197056_a("amount", IntegerArgumentType.integer(1,1_000_000))
            .executes(c->changeBalance(c,true)))))
      .then(Commands.func_197057_a("take").requires(s->s.func_197034_c(2))
        .then(Commands.func_197056_a("player", StringArgumentType.word())
          .then(Commands.func_197056_a("amount", IntegerArgumentType.integer(1,1_000_000))
            .executes(c->changeBalance(c,false))))));
  }

  /**
   * The first line returns true without consulting PENDING when the world or server checks
   * short-circuit, so only server-side players on the server type that onLogin handles can be
   * reported unauthenticated.
   */
  public static boolean isAuthenticated(PlayerEntity player){
    if(player.field_70170_p.field_72995_K || player.func_184102_h()==null || !player.func_184102_h().func_71262_S()) return true;
    return !PENDING.contains(player.func_110124_au());
  }

  /**
   * Order matters: the snapshot is taken before the mode and effects change, and session restore
   * runs only after the freeze so authenticate has a snapshot to undo.
   */
  @SubscribeEvent public void onLogin(PlayerEvent.PlayerLoggedInEvent e){
    if(!(e.getPlayer() instanceof ServerPlayerEntity)) return;
    ServerPlayerEntity p=(ServerPlayerEntity)e.getPlayer();
    if(p.func_184102_h()==null || !p.func_184102_h().func_71262_S()) return;
    PENDING.add(p.func_110124_au());
    FROZEN.put(p.func_110124_au(), new FrozenState(p));
    p.func_71033_a(GameType.SPECTATOR);
    // Both effects last Integer.MAX_VALUE ticks with particles and icons off; onTick re-applies
    // shorter copies if they are removed or run low.
    p.func_195064_c(new EffectInstance(Effects.field_76440_q,Integer.MAX_VALUE,1,false,false,false));
    p.func_195064_c(new EffectInstance(Effects.field_76441_p,Integer.MAX_VALUE,0,false,false,false));
    AuthNetwork.send(p,false);
    hideFromTab(p);
    AuthData data=AuthData.get(p.func_184102_h()); String name=p.func_146103_bH().getName();
    boolean registered=data.isRegistered(name);
    long now=System.currentTimeMillis();
    // A restored session calls authenticate with renewSession false, so the stored session expiry
    // is left as it was rather than extended.
    if(registered && data.hasValidSession(name, remoteIp(p), now)){
      authenticate(p, false);
      tell(p,"Игровая сессия восстановлена. Повторный пароль не требуется.");
      return;
    }
    int timeout=registered?LOGIN_TIMEOUT_SECONDS:REGISTER_TIMEOUT_SECONDS;
    // The long multiplier avoids int arithmetic; for a registered name the deadline is now + 90 ×
    // 1000 = now + 90,000 ms.
    AUTH_DEADLINES.put(p.func_110124_au(), System.currentTimeMillis()+timeout*1000L);
    // Seeding with the full timeout means the first announcement can only be a smaller value, such
    // as 60.
    LAST_TIMER_NOTICE.put(p.func_110124_au(), timeout);
    showAuthPrompt(p,registered,timeout);
    if(registered){
      tell(p,"Этот игровой ник зарегистрирован. Введите: /login <пароль>");
      tell(p,"На авторизацию отведено 90 секунд.");
    } else {
      tell(p,"Зарегистрируйтесь: /register <пароль> <повтор>");
      tell(p,"Пароль сервера не связан с аккаунтом на сайте.");
      tell(p,"На регистрацию отведено 180 секунд.");
    }
  }
  /**
   * Restores the snapshot if authentication never happened, so the player leaves in their captured
   * mode and position rather than the spectator freeze; FAILURES and LOCKED_UNTIL are deliberately
   * left in place.
   */
  @SubscribeEvent public void onLogout(PlayerEvent.PlayerLoggedOutEvent e){
    UUID id=e.getPlayer().func_110124_au(); FrozenState state=FROZEN.remove(id);
    if(e.getPlayer() instanceof ServerPlayerEntity && state!=null) restorePlayerState((ServerPlayerEntity)e.getPlayer(),state);
    PENDING.remove(id); AUTH_DEADLINES.remove(id); LAST_TIMER_NOTICE.remove(id);
  }
  /**
   * Runs once per tick on the server side for pending players only: deadline check, countdown,
   * position pinning and effect refresh, in that order.
   */
  @SubscribeEvent public void onTick(TickEvent.PlayerTickEvent e){
    if(e.phase!=TickEvent.Phase.START || e.player.field_70170_p.field_72995_K) return;
    if(!PENDING.contains(e.player.func_110124_au())) return;
    ServerPlayerEntity p=(ServerPlayerEntity)e.player;
    // A missing deadline reads as 0, which skips the timeout branch.
    long deadline=AUTH_DEADLINES.getOrDefault(p.func_110124_au(),0L);
    long now=System.currentTimeMillis();
    if(deadline>0 && now>=deadline){
      // The disconnect message names authorization or registration depending on whether the name
      // is registered.
      p.field_71135_a.func_194028_b(new StringTextComponent("Время на "+(AuthData.get(p.func_184102_h()).isRegistered(p.func_146103_bH().getName())?"авторизацию":"регистрацию")+" истекло."));
      return;
    }
    // Ceiling division of the remaining milliseconds: with 59,001 ms left, (59,001 + 999) / 1000 =
    // 60, so 60 is announced while any part of that second remains.
    int seconds=(int)Math.max(0,(deadline-now+999L)/1000L);
    int lastNotice=LAST_TIMER_NOTICE.getOrDefault(p.func_110124_au(),Integer.MAX_VALUE);
    // The strict less-than check stops the roughly 20 ticks inside one second from repeating the
    // same notice.
    if(seconds<lastNotice && shouldAnnounceTimer(seconds)){
      tell(p,"Осталось "+seconds+" сек.");
      if(seconds==60||seconds==30||seconds==10) showAuthPrompt(p,AuthData.get(p.func_184102_h()).isRegistered(p.func_146103_bH().getName()),seconds);
      LAST_TIMER_NOTICE.put(p.func_110124_au(),seconds);
    }
    // With no snapshot there is nothing to pin, so the motion and effect refresh below are skipped
    // as well.
    FrozenState state=FROZEN.get(p.func_110124_au()); if(state==null)return;
    // Snap the player back if the position or rotation drifted from the frozen state.
    if(p.func_213303_ch().func_72436_e(state.position)>1e-4||Math.abs(p.field_70177_z-state.yaw)>.01f||Math.abs(p.field_70125_A-state.pitch)>.01f){p.func_70634_a(state.position.field_72450_a,state.position.field_72448_b,state.position.field_72449_c);p.field_70177_z=state.yaw;p.field_70125_A=state.pitch;}
    // Zeroes motion and resets field_70143_R every tick while frozen.
    p.func_213317_d(Vector3d.field_186680_a); p.field_70143_R=0;
    EffectInstance blindness=p.func_70660_b(Effects.field_76440_q);
    // Re-applies a 100-tick copy when the effect is gone or has under 40 ticks left, so it never
    // lapses between ticks.
    if(blindness==null || blindness.func_76459_b()<40)p.func_195064_c(new EffectInstance(Effects.field_76440_q,100,1,false,false,false));
    EffectInstance invisibility=p.func_70660_b(Effects.field_76441_p);
    if(invisibility==null || invisibility.func_76459_b()<40)p.func_195064_c(new EffectInstance(Effects.field_76441_p,100,0,false,false,false));
  }

  /**
   * HIGHEST priority cancels a pending player's chat before handlers at lower priorities see it.
   */
  @SubscribeEvent(priority=EventPriority.HIGHEST)public void onChat(ServerChatEvent e){if(!isAuthenticated(e.getPlayer())){e.setCanceled(true);tell(e.getPlayer(),"До авторизации чат заблокирован. Используйте /login или /register.");}}
  /**
   * Only player sources are filtered; the command text is lowercased and stripped of leading
   * slashes, so "//LOGIN secret" becomes "login secret" and passes isAuthCommand.
   */
  @SubscribeEvent(priority=EventPriority.HIGHEST)public void onCommand(CommandEvent e){Entity s=e.getParseResults().getContext().getSource().func_197022_f();if(!(s instanceof ServerPlayerEntity)||isAuthenticated((PlayerEntity)s))return;String v=e.getParseResults().getReader().getString().trim().toLowerCase(Locale.ROOT);while(v.startsWith("/"))v=v.substring(1).trim();if(!isAuthCommand(v)){e.setCanceled(true);tell((ServerPlayerEntity)s,"До авторизации доступны только /login и /register.");}}
  /**
   * These handlers share cancel, which acts only for a pending player on the server side.
   */
  @SubscribeEvent public void onBreak(BlockEvent.BreakEvent e){cancel(e.getPlayer(),e);}
  @SubscribeEvent public void onLeftClick(PlayerInteractEvent.LeftClickBlock e){cancel(e.getPlayer(),e);}  
  @SubscribeEvent public void onRightClickBlock(PlayerInteractEvent.RightClickBlock e){cancel(e.getPlayer(),e);}  
  @SubscribeEvent public void onRightClickItem(PlayerInteractEvent.RightClickItem e){cancel(e.getPlayer(),e);}  
  @SubscribeEvent public void onEntityInteract(PlayerInteractEvent.EntityInteract e){cancel(e.getPlayer(),e);}  
  @SubscribeEvent public void onToss(ItemTossEvent e){cancel(e.getPlayer(),e);}  
  /**
   * Cancels an attack when either the attacking player or the attacked player is still pending, so
   * frozen players can neither hit nor be hurt.
   */
  @SubscribeEvent public void onAttack(LivingAttackEvent e){Entity s=e.getSource().func_76346_g();if(s instanceof PlayerEntity&&!isAuthenticated((PlayerEntity)s)){e.setCanceled(true);return;}if(e.getEntityLiving() instanceof PlayerEntity&&!isAuthenticated((PlayerEntity)e.getEntityLiving()))e.setCanceled(true);}
  /**
   * The isCancelable check keeps setCanceled from being called on events that cannot be cancelled.
   */
  private static void cancel(PlayerEntity p,Event e){if(!p.field_70170_p.field_72995_K&&!isAuthenticated(p)&&e.isCancelable())e.setCanceled(true);}

  /**
   * Refuses players who are already authenticated or whose name is taken, then validates the two
   * whitespace-separated words before calling AuthData.register.
   */
  private static int register(CommandContext<CommandSource> c) throws CommandSyntaxException{
    ServerPlayerEntity p=c.getSource().func_197035_h(); if(isAuthenticated(p))return fail(c,"Вы уже авторизованы.");
    AuthData d=AuthData.get(c.getSource().func_197028_i()); String n=p.func_146103_bH().getName();
    if(d.isRegistered(n))return fail(c,"Этот ник уже зарегистрирован. Используйте /login <пароль>.");
    // The greedy argument is split on runs of whitespace: "abc12345 abc12345" gives 2 parts, while
    // "a b c" gives 3 and is rejected.
    String[]credentials=StringArgumentType.getString(c,"credentials").trim().split("\\s+");
    if(credentials.length!=2)return fail(c,"Используйте: /register <пароль> <повтор>. Пробелы в пароле запрещены.");
    // The length rule of 8 to 64 characters is checked on the first password only; the second just
    // has to match it exactly.
    String p1=credentials[0],p2=credentials[1]; if(p1.length()<8||p1.length()>64)return fail(c,"Пароль должен содержать от 8 до 64 символов."); if(!p1.equals(p2))return fail(c,"Пароли не совпадают.");
    // Successful registration authenticates with renewSession true, opening a session for the
    // current IP.
    if(!d.register(n,p1))return fail(c,"Не удалось зарегистрировать ник."); authenticate(p,true); tell(p,"Регистрация завершена. Начальный баланс: 50 RAF Coins."); return 1; }
  private static int login(CommandContext<CommandSource> c) throws CommandSyntaxException{
    ServerPlayerEntity p=c.getSource().func_197035_h(); if(isAuthenticated(p))return fail(c,"Вы уже авторизованы.");
    // A lockout in the future refuses the attempt before the password is checked, so it does not
    // count toward FAILURES.
    long locked=LOCKED_UNTIL.getOrDefault(p.func_110124_au(),0L); if(locked>System.currentTimeMillis())return fail(c,"Слишком много попыток. Подождите минуту.");
    AuthData d=AuthData.get(c.getSource().func_197028_i()); String n=p.func_146103_bH().getName();
    if(!d.isRegistered(n))return fail(c,"Ник не зарегистрирован. Используйте /register."); String pass=StringArgumentType.getString(c,"password").trim();
    // The argument is greedy, so any whitespace left after trimming means more than one word and
    // is rejected.
    if(pass.isEmpty()||pass.matches(".*\\s+.*"))return fail(c,"Пробелы в пароле запрещены.");
    // On the fifth wrong password the counter is removed and a 60,000 ms lockout starts, so the
    // next five failures are needed for another lockout.
    if(!d.verify(n,pass)){int f=FAILURES.getOrDefault(p.func_110124_au(),0)+1;FAILURES.put(p.func_110124_au(),f);if(f>=5){FAILURES.remove(p.func_110124_au());LOCKED_UNTIL.put(p.func_110124_au(),System.currentTimeMillis()+60_000L);}return fail(c,"Неверный пароль.");}
    authenticate(p,true); tell(p,"Авторизация успешна."); return 1; }
  /**
   * Shared by session restore, /register and /login; it records the login, optionally opens a
   * session ending now + SESSION_DURATION_MS, and then undoes every part of the onLogin freeze.
   */
  private static void authenticate(ServerPlayerEntity p,boolean renewSession){
    AuthData authData=AuthData.get(p.func_184102_h());
    long now=System.currentTimeMillis();
    authData.recordLogin(p.func_146103_bH().getName(),now);
    if(renewSession) authData.openSession(p.func_146103_bH().getName(), remoteIp(p), now+SESSION_DURATION_MS);
    // Clears every per-UUID entry, including failure counts and lockouts, so nothing from earlier
    // attempts carries over.
    PENDING.remove(p.func_110124_au());FAILURES.remove(p.func_110124_au());LOCKED_UNTIL.remove(p.func_110124_au());AUTH_DEADLINES.remove(p.func_110124_au());LAST_TIMER_NOTICE.remove(p.func_110124_au());
    FrozenState state=FROZEN.remove(p.func_110124_au()); p.func_195063_d(Effects.field_76440_q);p.func_195063_d(Effects.field_76441_p);
    if(state!=null)restorePlayerState(p,state);
    forceFullChat(p);
    AuthNetwork.send(p,true);
    // Clears any prompt title still on screen, sets the timing to 5, 35 and 10, then shows the
    // green success title.
    p.field_71135_a.func_147359_a(new STitlePacket(STitlePacket.Type.CLEAR,StringTextComponent.field_240750_d_));
    p.field_71135_a.func_147359_a(new STitlePacket(5,35,10));
    p.field_71135_a.func_147359_a(new STitlePacket(STitlePacket.Type.TITLE,new StringTextComponent("ВХОД ВЫПОЛНЕН").func_240701_a_(TextFormatting.GREEN,TextFormatting.BOLD)));
    WebsiteSkinSync.apply(p);
    // Authentication completed: restore the player in the tab list for every authenticated viewer.
    SPlayerListItemPacket packet=new SPlayerListItemPacket(SPlayerListItemPacket.Action.ADD_PLAYER,p);
    // Mirrors hideFromTab: only viewers that are themselves authenticated get the ADD_PLAYER
    // packet, so pending players' tab lists are left alone.
    for(ServerPlayerEntity viewer:p.func_184102_h().func_184103_al().func_181057_v())if(isAuthenticated(viewer))viewer.field_71135_a.func_147359_a(packet);
  }
  /**
   * Uses reflection to set the first ChatVisibility-typed field declared on ServerPlayerEntity to
   * FULL and stops after it; failures are only logged, so authentication still completes.
   */
  private static void forceFullChat(ServerPlayerEntity p){
    try{
      for(Field f:ServerPlayerEntity.class.getDeclaredFields()){
        if(f.getType()==ChatVisibility.class){f.setAccessible(true);f.set(p,ChatVisibility.FULL);return;}
      }
      System.err.println("[TalraRa] Server chat visibility field was not found.");
    }catch(ReflectiveOperationException|SecurityException e){System.err.println("[TalraRa] Cannot force full chat for "+p.func_146103_bH().getName()+": "+e.getMessage());}
  }
  /**
   * A captured SPECTATOR mode comes back as SURVIVAL; any other captured mode is restored
   * unchanged, along with position and rotation, with motion zeroed and both effects removed.
   */
  private static void restorePlayerState(ServerPlayerEntity p,FrozenState state){
    GameType mode=state.gameType==GameType.SPECTATOR?GameType.SURVIVAL:state.gameType;
    p.func_71033_a(mode); p.func_70634_a(state.position.field_72450_a,state.position.field_72448_b,state.position.field_72449_c); p.field_70177_z=state.yaw; p.field_70125_A=state.pitch;
    p.func_213317_d(Vector3d.field_186680_a); p.field_70143_R=0; p.func_195063_d(Effects.field_76440_q); p.func_195063_d(Effects.field_76441_p);
  }
  /**
   * Sends REMOVE_PLAYER to every online player except the one being hidden, who keeps themselves
   * in their own list.
   */
  private static void hideFromTab(ServerPlayerEntity p){SPlayerListItemPacket packet=new SPlayerListItemPacket(SPlayerListItemPacket.Action.REMOVE_PLAYER,p);for(ServerPlayerEntity other:p.func_184102_h().func_184103_al().func_181057_v())if(!other.func_110124_au().equals(p.func_110124_au()))other.field_71135_a.func_147359_a(packet);}
  private static int skin(CommandContext<CommandSource> c) throws CommandSyntaxException{
    ServerPlayerEntity p=c.getSource().func_197035_h();
    if(!isAuthenticated(p))return fail(c,"Сначала авторизуйтесь через /login или /register.");
    // A false result from applyExternal reports a failure, and an IllegalArgumentException is
    // shown to the player using its message.
    try{
      String url=StringArgumentType.getString(c,"url");
      if(!WebsiteSkinSync.applyExternal(p,url))return fail(c,"Не удалось применить скин. ReSkin временно недоступен.");
      tell(p,"Скин применён. Другие игроки увидят его через несколько секунд.");
      return 1;
    }catch(IllegalArgumentException e){return fail(c,e.getMessage());}
  }
  /**
   * Returns the balance itself as the command result, so 0 coins yields 0.
   */
  private static int balance(CommandContext<CommandSource> c) throws CommandSyntaxException{ServerPlayerEntity p=c.getSource().func_197035_h();int v=AuthData.get(c.getSource().func_197028_i()).getBalance(p.func_146103_bH().getName());tell(p,"Баланс: "+v+" RAF Coins.");return v;}
  /**
   * Prints at most the first 10 entries of richest(), numbered from 1; a shorter list prints fewer
   * lines.
   */
  private static int balanceTop(CommandContext<CommandSource> c){List<AuthData.Account>r=AuthData.get(c.getSource().func_197028_i()).richest();c.getSource().func_197030_a(new StringTextComponent("Топ игроков по RAF Coins:"),false);for(int i=0;i<Math.min(10,r.size());i++){AuthData.Account account=r.get(i);c.getSource().func_197030_a(new StringTextComponent((i+1)+". "+account.getName()+" — "+account.getBalance()),false);}return 1;}
  /**
   * For take, the balance is read again after d.take succeeds; the return value is the change, so
   * giving 50 to a balance of 10 returns |60 − 10| = 50.
   */
  private static int changeBalance(CommandContext<CommandSource> c,boolean give){String n=StringArgumentType.getString(c,"player");int v=IntegerArgumentType.getInteger(c,"amount");AuthData d=AuthData.get(c.getSource().func_197028_i());if(!d.isRegistered(n))return fail(c,"Игрок не зарегистрирован на сервере.");int before=d.getBalance(n);if(!give&&!d.take(n,v))return fail(c,"У игрока недостаточно RAF Coins.");int after=give?d.add(n,v):d.getBalance(n);c.getSource().func_197030_a(new StringTextComponent((give?"Выдано ":"Забрано ")+v+" RAF Coins. Баланс "+n+": "+after),true);ServerPlayerEntity t=c.getSource().func_197028_i().func_184103_al().func_152612_a(n);if(t!=null)tell(t,(give?"Вам выдали ":"У вас забрали ")+v+" RAF Coins. Новый баланс: "+after+".");return Math.abs(after-before);}
  /**
   * Costs 4 denarii per coin, checks the total in the inventory first, then walks the slots
   * shrinking denarius stacks until the cost is paid: taking 8 from stacks of 3 and 10 leaves 0
   * and 5.
   */
  private static int exchangeSilver(CommandContext<CommandSource> c,int coins)throws CommandSyntaxException{ServerPlayerEntity p=c.getSource().func_197035_h();if(!isAuthenticated(p))return fail(c,"Сначала авторизуйтесь.");int denarii=Math.multiplyExact(coins,4);if(p.field_71071_by.func_213901_a(ModItems.SILVER_DENARIUS.get())<denarii)return fail(c,"Для обмена нужно "+denarii+" серебряных денариев.");int left=denarii;for(int i=0;i<p.field_71071_by.func_70302_i_();i++){ItemStack stack=p.field_71071_by.func_70301_a(i);if(left==0)break;if(stack.func_77973_b()!=ModItems.SILVER_DENARIUS.get())continue;int take=Math.min(left,stack.func_190916_E());stack.func_190918_g(take);left-=take;}ItemHandlerHelper.giveItemToPlayer(p,new ItemStack(ModItems.RAF_COIN.get(),coins));tell(p,"Обмен завершён: "+denarii+" серебряных денариев на "+coins+" RAF Coin.");return coins;}
  /**
   * Sends the message as a failure and returns 0, which Brigadier counts as an unsuccessful
   * result.
   */
  private static int fail(CommandContext<CommandSource> c,String m){c.getSource().func_197021_a(new StringTextComponent(m));return 0;}
  private static void tell(ServerPlayerEntity p,String m){p.func_145747_a(new StringTextComponent(m),Util.field_240973_b_);}
  /**
   * Sets the title timing to 5, 100 and 15 first, then sends subtitle, title and action bar;
   * onTick calls this again at 60, 30 and 10 seconds with the remaining time.
   */
  private static void showAuthPrompt(ServerPlayerEntity p,boolean registered,int seconds){
    String title=registered?"ТРЕБУЕТСЯ ВХОД":"ТРЕБУЕТСЯ РЕГИСТРАЦИЯ";
    String command=registered?"/login <пароль>":"/register <пароль> <повтор>";
    p.field_71135_a.func_147359_a(new STitlePacket(5,100,15));
    p.field_71135_a.func_147359_a(new STitlePacket(STitlePacket.Type.SUBTITLE,new StringTextComponent(command+" — "+seconds+" сек.").func_240701_a_(TextFormatting.GOLD,TextFormatting.BOLD)));
    p.field_71135_a.func_147359_a(new STitlePacket(STitlePacket.Type.TITLE,new StringTextComponent(title).func_240701_a_(TextFormatting.RED,TextFormatting.BOLD)));
    p.field_71135_a.func_147359_a(new STitlePacket(STitlePacket.Type.ACTIONBAR,new StringTextComponent("Откройте чат и введите: "+command).func_240701_a_(TextFormatting.YELLOW,TextFormatting.BOLD)));
  }
  /**
   * Returns the numeric host address, or the host string when the address is unresolved, and for
   * other address types their text form; the result is matched against stored sessions.
   */
  private static String remoteIp(ServerPlayerEntity p){
    SocketAddress address=p.field_71135_a.field_147371_a.func_74430_c();
    if(address instanceof InetSocketAddress){
      InetSocketAddress inet=(InetSocketAddress)address;
      return inet.getAddress()==null?inet.getHostString():inet.getAddress().getHostAddress();
    }
    return address==null?"":address.toString();
  }
  /**
   * Expects text already lowercased and stripped of slashes; "login" and "login x" match, while
   * "loginx" does not.
   */
  static boolean isAuthCommand(String normalizedCommand){
    return normalizedCommand.equals("login")
      || normalizedCommand.startsWith("login ")
      || normalizedCommand.equals("register")
      || normalizedCommand.startsWith("register ");
  }
  /**
   * Announces at 60, 30 and 10 seconds and at every second from 5 down to 1; 0 is never announced.
   */
  private static boolean shouldAnnounceTimer(int seconds){
    return seconds==60||seconds==30||seconds==10||(seconds>0&&seconds<=5);
  }
}
