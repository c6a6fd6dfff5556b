package sx.microservices.dsl.integration.micronaut;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.context.AbstractInitializableBeanDefinition;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodOrFieldReference;
import io.micronaut.context.AbstractInitializableBeanDefinition.MethodReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.BeanFactory;

import java.util.Optional;

@Generated
class $ConditionService$Definition extends AbstractInitializableBeanDefinition<ConditionService> implements BeanFactory<ConditionService> {
    private static final AbstractInitializableBeanDefinition.MethodOrFieldReference $CONSTRUCTOR = new AbstractInitializableBeanDefinition.MethodReference(ConditionService.class, "<init>", new Argument[]{Argument.of(ObjectMapper.class, "mapper")}, null, false);

    public ConditionService build(BeanResolutionContext resolutionContext, BeanContext context, BeanDefinition definition) {
        return (ConditionService) injectBean(resolutionContext, context, new ConditionService((ObjectMapper) super.getBeanForConstructorArgument(resolutionContext, context, 0, null)));
    }

    public $ConditionService$Definition() {
        this(ConditionService.class, $CONSTRUCTOR);
    }

    protected $ConditionService$Definition(Class<ConditionService> clazz, AbstractInitializableBeanDefinition.MethodOrFieldReference constructor) {
        super(clazz, constructor, $ConditionService$Definition$Reference.$ANNOTATION_METADATA, null, null, null, null, null, Optional.of("javax.inject.Singleton"), false, false, false, true, false, false, false, false);
    }
}
